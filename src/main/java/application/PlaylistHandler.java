/*
 * Runs one playlist save and reports the outcome: it calls savePlaylist, refreshes the
 * controller's file list, then posts UI work to the JavaFX thread with Platform.runLater to hide
 * the progress indicator, re-enable the buttons, clear running and show a result alert.
 */
package application;

import java.io.IOException;

import javafx.application.Platform;
import javafx.scene.control.Alert;

public class PlaylistHandler
{
	private String path;
	private Playlist playlist;
	private Controller controller;
	
	public PlaylistHandler(String path, Playlist playlist, Controller controller)
	{
		this.path = path;
		this.playlist = playlist;
		this.controller = controller;
	}
	
	public void run()
	{
		try
		{
			boolean failed = false;
			try
			{
				playlist.savePlaylist(path);
				controller.refreshFiles();
			}
			catch(IOException e)
			{
				// An IOException queues a generic error alert and sets failed, so no success alert
				// follows; the controls are still re-enabled below.
				Platform.runLater(() -> {
					Alert alert = new Alert(Alert.AlertType.WARNING);
					alert.setTitle("Fehler");
					alert.setHeaderText("");
					alert.getDialogPane().setPrefSize(350, 120);
					alert.setContentText("Ein Fehler ist aufgetreten!");
					alert.initOwner(controller.getStage());
					alert.showAndWait();}
				);
				failed = true;
			}
			
			Platform.runLater(() -> {
				controller.progressIndicator.setVisible(false);
				controller.buttonPath.setDisable(false);
				controller.buttonSave.setDisable(false);
				controller.running = false;
			});
			
			// The success text depends on getCompared: with an earlier log it shows the missing
			// count, otherwise it says no file to compare was found.
			if(!failed && playlist.getCompared())
			{
				Platform.runLater(() -> {Alert alert = new Alert(Alert.AlertType.INFORMATION);
					alert.setTitle("Abgeschlossen");
					alert.setHeaderText("");
					alert.getDialogPane().setPrefSize(350, 145);
					alert.setContentText("Playlist erfolgreich gespeichert. \n\nFehlende Videos:   "+ playlist.getMissing() + "\n" + "Für weitere Informationen siehe Textdatei.");
					alert.initOwner(controller.getStage());
					alert.showAndWait();}
				);
			}
			else if(!failed)
			{
				Platform.runLater(() -> {Alert alert = new Alert(Alert.AlertType.INFORMATION);
					alert.setTitle("Abgeschlossen");
					alert.setHeaderText("");
					alert.getDialogPane().setPrefSize(350, 120);
					alert.setContentText("Playlist erfolgreich gespeichert. \n\nKeine Datei zum Vergleich gefunden.");
					alert.initOwner(controller.getStage());
					alert.showAndWait();}
				);
			}
		}
		catch(IllegalArgumentException ex)
		{
			// IllegalArgumentException from savePlaylist means the ID's first page couldn't be
			// fetched; the controls are reset before the not-found alert is queued.
			Platform.runLater(() -> {
				controller.progressIndicator.setVisible(false);
				controller.buttonPath.setDisable(false);
				controller.buttonSave.setDisable(false);
				controller.running = false;
			});
			
			Platform.runLater(() -> {
				Alert alert = new Alert(Alert.AlertType.WARNING);
				alert.setTitle("Fehler");
				alert.setHeaderText("");
				alert.getDialogPane().setPrefSize(350, 120);
				alert.setContentText("Keine Playlist zur eingegebenen ID gefunden!");
				alert.initOwner(controller.getStage());
				alert.showAndWait();}
			);
		}
	}
}
