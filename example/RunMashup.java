import com.ibm.damia.MashupWorkUnit;
import com.ibm.damia.compiler.MFlow;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of running a mashup: compile a flow, hand it the URL parameters
 * given as name=value arguments, run it and print its XML output (or its fatal error).
 * From the repository root, after the build:
 *   java -cp "target/classes:target/dependency/*" example/RunMashup.java example/news-titles.xml [cat=Sports]
 */
public class RunMashup {

	public static void main(String[] args) throws Exception {
		String flow = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		MashupWorkUnit workUnit = MFlow.parseMFlow(flow).getRuntimeInstance();

		Map<String, String> nvps = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			String[] nv = args[i].split("=", 2);
			nvps.put(nv[0], nv[1]);
		}
		workUnit.setInvocationNVPs(nvps);
		workUnit.run();

		if (workUnit.hasFatalError())
			System.out.println(workUnit.getFatalError().getMessage());
		else
			System.out.println(workUnit.getXMLOutput(0));
	}
}
