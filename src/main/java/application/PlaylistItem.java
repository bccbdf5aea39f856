package application;

/**
 * One video of a playlist: the channel that uploaded it and its title.
 */
public class PlaylistItem
{
	private String channel;
	private String videoName;
	
	public PlaylistItem(String channel, String videoName)
	{
		this.channel = channel;
		this.videoName = videoName;
	}
	
	public String getChannel()
	{
		return channel;
	}
	
	public String getVideoName()
	{
		return videoName;
	}
}
