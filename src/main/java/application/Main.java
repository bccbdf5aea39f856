/*
 * Starts the JavaFX window: it loads the FXML layout, hands the stage to its controller and shows
 * a fixed-size 600 by 290 scene.
 */
package application;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import tools.Worker;

public class Main extends Application {
	@Override
	public void start(Stage stage)
	{
		try
		{
			// Class-loader lookup takes a path without a leading slash, relative to the classpath
			// root.
			FXMLLoader loader = new FXMLLoader(getClass().getClassLoader().getResource("application/SaveMyPlayListGUI.fxml"));
			Parent root = loader.load();
			Scene scene = new Scene(root,600,290);
			stage.setResizable(false);
			stage.getIcons().add(new Image("/application/list.png"));

			Controller controller = loader.getController();
			controller.setStage(stage);
			
			// Closing the window calls Worker.shutdown; the handler is set through runLater, so it
			// is attached on a later pass of the FX thread after start returns.
			Platform.runLater(() -> { stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			  @Override
			  public void handle(WindowEvent we) {
				  Worker.shutdown();
			  }
			}); });
			
			stage.setTitle("SaveMyPlaylist - v1.1.0 (2)");
			stage.setScene(scene);
			stage.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		launch(args);
	}
}
