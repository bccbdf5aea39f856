package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class MainTest
{
	static
	{
		Platform.startup(() -> {});
		Platform.setImplicitExit(false);
	}
	
	// Runs the task on the JavaFX thread and returns its result.
	static <T> T onFx(Callable<T> task) throws Exception
	{
		FutureTask<T> future = new FutureTask<>(task);
		Platform.runLater(future);
		return future.get(60, TimeUnit.SECONDS);
	}
	
	@Test
	void windowOpensWithItsController() throws Exception
	{
		onFx(() -> {
			Stage stage = new Stage();
			new Main().start(stage);
			assertTrue(stage.isShowing());
			assertEquals("SaveMyPlaylist - v1.1.0 (2)", stage.getTitle());
			Button buttonSave = (Button) stage.getScene().lookup("#buttonSave");
			assertTrue(buttonSave.isDisabled());
			assertNotNull(buttonSave.getOnAction());
			assertNotNull(((Button) stage.getScene().lookup("#buttonPath")).getOnAction());
			assertFalse(stage.getScene().lookup("#progressIndicator").isVisible());
			stage.close();
			return null;
		});
	}
}
