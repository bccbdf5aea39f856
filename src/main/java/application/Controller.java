package application;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import tools.Worker;

public class Controller
{
	// The files of the chosen folder, in which Playlist looks for the latest earlier list.
	static File[] files;
	
	@FXML
	ProgressIndicator progressIndicator;
	@FXML
	Button buttonPath;
	@FXML
	Button buttonSave;
	@FXML
	TextField textFieldID;
	@FXML
	private Label labelPath;
	
	boolean running;
	// The chosen folder with a trailing separator, since Playlist appends the file name directly.
	String path;
	private Stage stage;
	
	@FXML
	private void choosePath()
	{
		DirectoryChooser chooser = new DirectoryChooser();
		chooser.setTitle("Speicherort wählen");
		File folder = chooser.showDialog(stage);
		if(folder != null)
		{
			path = folder.getAbsolutePath() + File.separator;
			labelPath.setText(path);
			refreshFiles();
			buttonSave.setDisable(false);
		}
	}
	
	@FXML
	private void savePlaylist()
	{
		String id = textFieldID.getText();
		running = true;
		buttonPath.setDisable(true);
		buttonSave.setDisable(true);
		progressIndicator.setVisible(true);
		Worker.execute(() -> new PlaylistHandler(path, new Playlist(id), this).run());
	}
	
	public void refreshFiles()
	{
		files = new File(path).listFiles();
	}
	
	public Stage getStage()
	{
		return stage;
	}
	
	public void setStage(Stage stage)
	{
		this.stage = stage;
	}
}
