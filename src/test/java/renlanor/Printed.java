/*
 * Runs a task with System.out redirected to a buffer, puts the previous stream back even if the
 * task throws, and returns the captured text decoded as UTF-8.
 */
package renlanor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** What a sample main prints on System.out. */
public class Printed {

	public interface Main {
		void run() throws Exception;
	}

	public static String by(Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on, so each println reaches the buffer before it is read.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}
}
