/*
 * Reads the first line of each file as JSON, maps it with Gson to a DesignedMob and stores that
 * design as a custom mob. Files are handled in list order. The first failure closes that file's
 * streams and returns false, so later files are not read.
 */
package emp.HellFire.designer;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class MobTranslator {

	public static boolean refactorDesignedMobs(List<File> mobz) {
		boolean toreturn = true;
		Gson gsonParser = new Gson();
		for (File f : mobz) {

			FileInputStream fileStream = null;
			InputStreamReader inputReader = null;
			BufferedReader reader = null;

			try {
				fileStream = new FileInputStream(f);
				inputReader = new InputStreamReader(fileStream);
				reader = new BufferedReader(inputReader);

				// Only the first line is read, so each design must be single-line JSON.
				String json = reader.readLine();
				DesignedMob mob = gsonParser.fromJson(json, DesignedMob.class);
				// toCustomMob returns false on every path, so failures reach the catch only from
				// reading, parsing or MobFactory.
				if (mob.toCustomMob())
					throw new Exception();

			} catch (Throwable error) {
				// Any Throwable ends processing here, including the NullPointerException from a
				// null mob when the file is empty.
				toreturn = false;
				try {
					if (fileStream != null)
						fileStream.close();
					if (inputReader != null)
						inputReader.close();
					if (reader != null)
						reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return toreturn;
			}

			try {
				fileStream.close();
				inputReader.close();
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return toreturn;

	}

}
