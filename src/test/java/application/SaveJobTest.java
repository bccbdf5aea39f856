package application;

import static application.MainTest.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tools.Worker;

/**
 * The save job from the screen's save button on, against the API stand-in of stubs/, which these
 * tests start on the port of YOUTUBE_API_URL (set in pom.xml).
 */
class SaveJobTest
{
	private static Process stub;
	private static Path data;
	private static Controller controller;
	
	@TempDir
	Path folder;
	
	@BeforeAll
	static void start() throws Exception
	{
		data = Files.createTempFile("playlists", ".txt");
		String port = String.valueOf(URI.create(System.getenv("YOUTUBE_API_URL")).getPort());
		stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/YouTubeApiStub.java", data.toString(), port).redirectErrorStream(true).start();
		new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		controller = onFx(() -> {
			FXMLLoader loader = new FXMLLoader(Main.class.getClassLoader().getResource("application/SaveMyPlayListGUI.fxml"));
			Stage stage = new Stage();
			stage.setScene(new Scene(loader.load()));
			Controller joined = loader.getController();
			joined.setStage(stage);
			return joined;
		});
	}
	
	@AfterAll
	static void stop()
	{
		stub.destroy();
	}
	
	// The stand-in's data: the given playlist with the videos 1 to count, less those left out.
	private static void playlist(String id, int count, int... leftOut) throws Exception
	{
		List<String> lines = new ArrayList<>();
		for(int i = 1; i <= count; i++)
		{
			final int number = i;
			if(Arrays.stream(leftOut).noneMatch(n -> n == number))
			{
				lines.add(id + "\tv" + i + "\tKanal " + (i % 7) + "\tVideo " + i);
			}
		}
		Files.write(data, lines);
	}
	
	// Saves the ID into the folder through the save button as chosen there, waits for the save, and
	// returns the texts of the dialogs it showed, closing them.
	private static List<String> save(String id, Path folder) throws Exception
	{
		onFx(() -> {
			controller.path = folder + File.separator;
			controller.refreshFiles();
			controller.buttonSave.setDisable(false);
			controller.textFieldID.setText(id);
			controller.buttonSave.fire();
			return null;
		});
		CountDownLatch saved = new CountDownLatch(1);
		Worker.execute(saved::countDown);
		assertTrue(saved.await(60, TimeUnit.SECONDS));
		return onFx(() -> {
			assertFalse(controller.running || controller.progressIndicator.isVisible());
			assertFalse(controller.buttonPath.isDisabled() || controller.buttonSave.isDisabled());
			List<String> texts = new ArrayList<>();
			for(Window window : new ArrayList<>(Window.getWindows()))
			{
				if(window.getScene().getRoot() instanceof DialogPane)
				{
					DialogPane pane = (DialogPane) window.getScene().getRoot();
					texts.add(pane.getContentText());
					((Button) pane.lookupButton(ButtonType.OK)).fire();
				}
			}
			return texts;
		});
	}
	
	private List<String> newestList() throws Exception
	{
		try(var files = Files.list(folder))
		{
			return Files.readAllLines(files.max(Comparator.comparingLong(file -> file.toFile().lastModified())).get());
		}
	}
	
	@Test
	void savesEveryPageWithTheChannelOfEachVideo() throws Exception
	{
		playlist("PL-save", 120);
		assertEquals(List.of("Playlist erfolgreich gespeichert. \n\nKeine Datei zum Vergleich gefunden."), save("PL-save", folder));
		File[] files = folder.toFile().listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("PL-save-\\d\\d\\.\\d\\d\\.\\d{4}_\\d\\d-\\d\\d-\\d\\d\\.txt"));
		List<String> lines = newestList();
		assertEquals("Playlist-ID = PL-save", lines.get(0));
		assertTrue(lines.get(2).matches("Nummer +Kanal +Video"));
		assertEquals(124, lines.size());
		for(int i = 1; i <= 120; i++)
		{
			assertTrue(lines.get(3 + i).matches(i + " +Kanal " + (i % 7) + " +Video " + i), lines.get(3 + i));
		}
	}
	
	@Test
	void listsTheVideosMissingSinceTheEarlierList() throws Exception
	{
		playlist("PL-cmp", 6);
		save("PL-cmp", folder);
		Thread.sleep(1100);
		playlist("PL-cmp", 6, 2, 5);
		assertEquals(List.of("Playlist erfolgreich gespeichert. \n\nFehlende Videos:   2\nFür weitere Informationen siehe Textdatei."), save("PL-cmp", folder));
		List<String> lines = newestList();
		List<String> tail = lines.subList(lines.size() - 4, lines.size());
		assertEquals(List.of("Fehlende Videos:", ""), tail.subList(0, 2));
		assertTrue(tail.get(2).matches("2 +Kanal 2 +Video 2") && tail.get(3).matches("5 +Kanal 5 +Video 5"), tail.toString());
	}
	
	@Test
	void unknownOrEmptyIdWarns() throws Exception
	{
		playlist("PL-known", 3);
		for(String id : new String[] {"PL-unknown", ""})
		{
			assertEquals(List.of("Keine Playlist zur eingegebenen ID gefunden!"), save(id, folder));
		}
		assertEquals(0, folder.toFile().list().length);
	}
	
	@Test
	void failedWriteWarnsWithoutSuccess() throws Exception
	{
		playlist("PL-write", 3);
		assertEquals(List.of("Ein Fehler ist aufgetreten!"), save("PL-write", folder.resolve("deleted")));
	}
	
	// The lists keep titles and channels outside ASCII whatever the default charset (see pom.xml), and
	// the next save finds them again.
	@Test
	void keepsTitlesAndChannelsOutsideAscii() throws Exception
	{
		Files.write(data, List.of("PL-utf\tu1\tKanal Ä\tGrüße aus Köln", "PL-utf\tu2\tTokyo\tÁ la carte ★ 東京"));
		save("PL-utf", folder);
		Thread.sleep(1100);
		assertEquals(List.of("Playlist erfolgreich gespeichert. \n\nFehlende Videos:   0\nFür weitere Informationen siehe Textdatei."), save("PL-utf", folder));
		List<String> lines = newestList();
		assertTrue(lines.get(4).matches("1 +Kanal Ä +Grüße aus Köln") && lines.get(5).matches("2 +Tokyo +Á la carte ★ 東京"), lines.toString());
	}
	
	// Of several earlier lists of an ID with hyphens, the latest by its timestamp is compared, without
	// the videos that it already listed as missing.
	@Test
	void comparesWithTheLatestEarlierListOnly() throws Exception
	{
		String header = "Playlist-ID = PL-a-b\n\nNummer     Kanal       Video\n\n";
		Files.writeString(folder.resolve("PL-a-b-20.05.2020_10-00-00.txt"), header + "1  Kanal 1  Video 1\n2  Kanal 3  Video 3\n");
		Files.writeString(folder.resolve("PL-a-b-03.01.2021_09-00-00.txt"), header + "1  Kanal 1  Video 1\n2  Kanal 2  Video 2\n\nFehlende Videos:\n\n2  Kanal 4  Video 4\n");
		Files.writeString(folder.resolve("PL-a-b-15.12.2020_23-59-59.txt"), header + "1  Kanal 5  Video 5\n");
		Files.writeString(folder.resolve("PL-c-30.12.2024_00-00-00.txt"), header + "1  Kanal 6  Video 6\n");
		Controller.files = folder.toFile().listFiles();
		playlist("PL-a-b", 1);
		Playlist playlist = new Playlist("PL-a-b");
		playlist.savePlaylist(folder + File.separator);
		assertTrue(playlist.getCompared());
		assertEquals(1, playlist.getMissing());
		List<String> lines = newestList();
		assertEquals("2  Kanal 2  Video 2", lines.get(lines.size() - 1));
	}
}
