/*
 * Saves a YouTube playlist as a text log. It pulls every result page of the playlistItems
 * endpoint, turns each playlist item into a channel and title pair, and writes them as an aligned,
 * numbered table; savePlaylist drives these steps and refuses IDs whose first page cannot be
 * fetched. After writing, it takes the newest earlier log for the same ID from Controller.files
 * and lists old rows no longer present under a missing-videos heading. The outcome is kept in
 * compared and missing for callers to read.
 */
package application;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Playlist
{
	
	private String playlistID;
	// The API's address up to and including /youtube/v3/; YOUTUBE_API_URL points it elsewhere, such as
	// at the stand-in of stubs/. Channel uses this address and key too.
	static final String API_URL = System.getenv().getOrDefault("YOUTUBE_API_URL", "https://www.googleapis.com/youtube/v3/");
	static final String API_KEY = "YOUR_API_KEY";
	//Variables for comparison with last log file
	private boolean compared;
	/**
	 * Set by comparePlaylists during savePlaylist; compared is false when no earlier log could be
	 * read, and missing counts the old rows left unmatched.
	 */
	private int missing;
	private final String PLAYLIST_ITEM_IDENTIFIER = "youtube#playlistItem";
	
	public Playlist(String playlistID)
	{
		this.playlistID = playlistID;
	}
	
	//Returns the JSON of one result page for the given playlist ID
	private String getJSON(String pageToken, String playlistID) throws IOException
	{
		URL url;
		// An empty token requests the first page; any other token requests the page it names, up
		// to 50 items each.
		if(!pageToken.equals(""))
		{
			url = new URL(API_URL + "playlistItems?part=snippet&maxResults=50&playlistId="+playlistID+"&pageToken="+pageToken+"&key="+API_KEY);
		}
		else
		{
			url = new URL(API_URL + "playlistItems?part=snippet&maxResults=50&playlistId="+playlistID+"&key="+API_KEY);
		}
		String inputLine;
		String infos = "";
		try(BufferedReader in = new BufferedReader(
		        new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)))
		{
			while ((inputLine = in.readLine()) != null)
			{
				infos = infos + inputLine;
			}
		}
		return infos;
	}
	
	private JsonObject getCompleteJSON(String playlistID) throws IOException
	{
		ArrayList<String> allJSON = new ArrayList<>();
		String json = getJSON("", playlistID);
		allJSON.add(json);
		
		// Keeps fetching while the most recent page's raw text contains nextPageToken, reading the
		// token from that page; a playlist of 120 items yields pages of 50, 50 and 20.
		for(int lastIndex = 0; allJSON.get(lastIndex).contains("nextPageToken"); lastIndex++)
		{
			JsonElement jsonElement = new JsonParser().parse(allJSON.get(lastIndex));
			JsonObject jsonObject = jsonElement.getAsJsonObject();
			String nextPageToken = jsonObject.get("nextPageToken").getAsString();
			allJSON.add(getJSON(nextPageToken, playlistID));
		}
		
		JsonArray resultArray = new JsonArray();
		
		for(String currentString: allJSON)
		{
			JsonElement currentElement = new JsonParser().parse(currentString);
			resultArray.add(currentElement);
		}
		
		// Wraps the pages as {"pages": [page1, page2, ...]}, the shape getPlaylistItems reads.
		JsonObject resultObject = new JsonObject();
		resultObject.add("pages", resultArray);
		
		return resultObject;
	}
	
	private ArrayList<PlaylistItem> getPlaylistItems(JsonObject json)
	{
		ArrayList<PlaylistItem> playlistItems = new ArrayList<>();

		JsonArray jsonArray = json.getAsJsonArray("pages");
		
		for(int i = 0; i < jsonArray.size(); i++)
		{
			JsonObject currentPage = jsonArray.get(i).getAsJsonObject();
			JsonArray itemsArray = currentPage.getAsJsonArray("items");
			for(int k = 0; k < itemsArray.size(); k++)
			{
				JsonObject currentItem = itemsArray.get(k).getAsJsonObject();
				// Only entries whose kind matches youtube#playlistItem, ignoring case, become
				// rows.
				if(currentItem.get("kind").getAsString().equalsIgnoreCase(PLAYLIST_ITEM_IDENTIFIER))
				{
					// The channel name comes from Channel.getChannelNameForID, called once per
					// item with the item's video ID.
					String channelName = Channel.getChannelNameForID(currentItem.getAsJsonObject("snippet").getAsJsonObject("resourceId").get("videoId").getAsString());
					String title = currentItem.get("snippet").getAsJsonObject().get("title").getAsString();
					playlistItems.add(new PlaylistItem(channelName,title));
				}
			}
		}

		return playlistItems;
	}
	
	private int getLongestChannelCharacterCount(ArrayList<PlaylistItem> playlistItems)
	{
		int longest = 0;
		for(PlaylistItem currentItem : playlistItems)
		{
			if(currentItem.getChannel().length() > longest)
			{
				longest = currentItem.getChannel().length();
			}
		}
		return longest;
	}
	
	private void writeToFile(String path, ArrayList<PlaylistItem> playlistItems, String playlistID) throws IOException
	{
		String date = getDate();
		// The path is concatenated directly, so it must end with a separator; path "logs/" and ID
		// PLx give logs/PLx-dd.MM.yyyy_HH-mm-ss.txt.
		File datei = new File(path + playlistID + "-" + date + ".txt");
		datei.createNewFile();
		
		// Column width is the longest channel name plus 15; with a longest name of 12 characters
		// the format becomes %-10s %-27s %s.
		int longest = getLongestChannelCharacterCount(playlistItems) + 15;
		
		// Opened in append mode, so a second save within the same second adds to the existing
		// file.
		BufferedWriter out = new BufferedWriter(new FileWriter(datei, StandardCharsets.UTF_8, true));
		out.write("Playlist-ID = " + playlistID);
		out.newLine();
		out.newLine();
		
		// These four header lines (ID, blank, headline, blank) are what comparePlaylists skips at
		// indexes 0 to 3.
		String headline = String.format("%-10s %-"+longest+"s %s", "Nummer", "Kanal", "Video");
		out.write(headline);
		out.newLine();
		out.newLine();
		
		for(int i = 0; i < playlistItems.size(); i++)
		{
			String formatted = String.format("%-10s %-"+longest+"s %s", i+1, playlistItems.get(i).getChannel(), playlistItems.get(i).getVideoName());
			out.write(formatted);
			out.newLine();
		}
		
		// The newest earlier log for this ID is read with its old missing section stripped; a null
		// result means no comparison is made.
		ArrayList<String> lines = readLogFile(checkForPreviousLogs(Controller.files, playlistID));
		ArrayList<String> removedLines = comparePlaylists(lines, playlistItems);
		
		if(removedLines.size() > 0)
		{
			out.newLine();
			out.write("Fehlende Videos:");
			out.newLine();
			out.newLine();
			
			for(int j = 0; j < removedLines.size(); j++)
			{
				String line = removedLines.get(j);
				out.write(line);
				out.newLine();
			}
		}
		out.close();
	}
	
	private String getDate()
	{
		Calendar cal = Calendar.getInstance();
		// This pattern must match the one checkForPreviousLogs parses, or earlier logs can't be
		// dated.
		SimpleDateFormat ausgabe=new SimpleDateFormat("dd.MM.yyyy_HH-mm-ss");
		return ausgabe.format(cal.getTime());
	}
	
	private boolean playlistExists(String playlistID)
	{
		try
		{
			URL url = new URL(API_URL + "playlistItems?part=snippet&maxResults=50&playlistId="+playlistID+"&key="+API_KEY);
			// Only opening the stream matters: an IOException, such as an HTTP error response,
			// marks the ID as not found.
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			in.close();
		}
		catch(IOException e)
		{
			return false;
		}
		
		return true;
	}
	
	public void savePlaylist(String path) throws IllegalArgumentException, IOException
	{
		if(playlistExists(playlistID))
		{
			JsonObject json = getCompleteJSON(playlistID);
			ArrayList<PlaylistItem> playlistItems = getPlaylistItems(json);
			writeToFile(path, playlistItems, playlistID);
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}
	
	private File checkForPreviousLogs(File[] files, String playlistID)
	{
		ArrayList<File> logsPaths = new ArrayList<>();
		ArrayList<String> logs = new ArrayList<>();
		int start;
		for(int i = 0; i < files.length; i++)
		{
			// Any file whose name contains the ID is a candidate log; a single match is returned
			// without parsing its date.
			if(files[i].getName().contains(playlistID))
			{
				logsPaths.add(files[i]);
				logs.add(files[i].getName());
			}
		}
		
		if(logs.size() == 0)
		{
			return null;
		}
		
		else if(logs.size() == 1)
		{
			return logsPaths.get(0);
		}

		else
		{
			ArrayList<Date> dates = new ArrayList<>();
			for(int j = 0; j < logs.size(); j++)
			{
				String current = logs.get(j);
				// The text after the ID and its hyphen is parsed, and the trailing ".txt" is ignored
				// by the parser.
				start = current.indexOf(playlistID) + playlistID.length();
				current = current.substring(start+1, current.length());
				logs.set(j, current);
				Date date;
				DateFormat format = new SimpleDateFormat("dd.MM.yyyy_HH-mm-ss");
				try
				{
					date = format.parse(current);
					dates.add(date);
				}
				catch (ParseException e)
				{
					// One unparseable name abandons the search, so no comparison is made.
					return null;
				}
			}
			int latest = 0;
			Date latestDate = dates.get(0);
			// Keeps the latest date; on equal dates the earlier index wins because after is
			// strict.
			for(int k = 1; k < dates.size(); k++)
			{
				if(dates.get(k).after(latestDate)){
					latestDate = dates.get(k);
					latest = k;
				}
			}
			
			return logsPaths.get(latest);
		}
	}
	
	private ArrayList<String> readLogFile(File file)
	{
		if(file != null)
		{
			try
			{
			    FileInputStream fis = new FileInputStream(file);

			    //Construct BufferedReader from InputStreamReader
			    BufferedReader reader = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8));

			    String line = null;
			    ArrayList<String> lines = new ArrayList<>();
			    
			    while ((line = reader.readLine()) != null)
			    {
			        lines.add(line);
			    }

			    reader.close();
			    
			    int lineNumber = -1;
			    for(int i = 0; i < lines.size(); i++)
			    {
			    	if(lines.get(i).contains("Fehlende Videos:"))
			    	{
			    		lineNumber = i;
			    	}
			    }
			    
			    if(lineNumber != -1)
			    {
			    	// Removes the last heading, everything after it and the blank line before it;
			    	// with 20 lines and the heading at 15, indexes 19 down to 14 go, so earlier
			    	// missing entries aren't compared again.
			    	for(int j = lines.size()-1; j > lineNumber-2; j--)
			    	{
			    		lines.remove(j);
			    	}
			    	return lines;
			    }
			    // Without a heading all lines are returned; a read failure or a null file gives
			    // null.
			    return lines;
			}
			catch(IOException e)
			{
				return null;
			}
		}
		return null;
	}
	
	private ArrayList<String> comparePlaylists(ArrayList<String> lines, ArrayList<PlaylistItem> playlistItems)
	{
		ArrayList<String> removedLines = new ArrayList<>();
		
		if(lines != null)
		{
			boolean removed[] = new boolean[lines.size()];

			removed[0] = false;
			removed[1] = false;
			removed[2] = false; 	// Header (Number, Channel, Video)
			removed[3] = false;
			
			// Each table row counts as removed unless some current item's channel and title both
			// occur in it as substrings; a row "3 ChanA Song" stays if an item has channel ChanA
			// and title Song.
			for(int i = 4; i < lines.size(); i++)
			{
				removed[i] = true;
				for(int j = 0; j < playlistItems.size(); j++)
				{
					if(lines.get(i).contains(playlistItems.get(j).getChannel()) && lines.get(i).contains(playlistItems.get(j).getVideoName()))
					{
						removed[i] = false;
					}
				}
			}

			// missing is reset here, so it reflects only the latest comparison.
			missing = 0;
			for(int k = 0; k < removed.length; k++)
			{
				if(removed[k])
				{
					missing++;
					removedLines.add(lines.get(k));
				}
			}
			compared = true;
			return removedLines;
		}
		// With no earlier log, compared is false and an empty list is returned, so writeToFile
		// adds no missing section.
		compared = false;
		return removedLines;
	}
	
	public boolean getCompared()
	{
		return compared;
	}
	
	public int getMissing()
	{
		return missing;
	}
}
