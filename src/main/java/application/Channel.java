package application;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Channel
{
	/**
	 * Returns the snippet.channelTitle of the video from the API's videos endpoint, or an empty
	 * string when the API returns no item for it (deleted and private videos) or the lookup fails.
	 */
	public static String getChannelNameForID(String videoID)
	{
		try
		{
			URL url = new URL(Playlist.API_URL + "videos?part=snippet&id=" + videoID + "&key=" + Playlist.API_KEY);
			try(Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))
			{
				JsonArray items = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("items");
				if(items.size() == 0)
				{
					return "";
				}
				return items.get(0).getAsJsonObject().getAsJsonObject("snippet").get("channelTitle").getAsString();
			}
		}
		catch(IOException e)
		{
			return "";
		}
	}
}
