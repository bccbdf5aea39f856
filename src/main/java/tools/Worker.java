package tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the saves one after another on a background thread, off the JavaFX thread.
 */
public class Worker
{
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	public static void execute(Runnable task)
	{
		executor.execute(task);
	}
	
	/**
	 * Lets a running save finish, then ends the thread, so that the program ends with its window.
	 */
	public static void shutdown()
	{
		executor.shutdown();
	}
}
