/*
 * Deploys each .jar in the working directory to a Maven repository. It extracts a pom.xml resource
 * and asks which listed jar is the client jar. It then derives an artifact id and version from
 * every file name, prompting when none can be read, and runs one mvn deploy:deploy-file command
 * per jar through cmd.exe. The extracted pom.xml is deleted after the loop, even when the loop
 * stops early.
 */
package mavenbuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Scanner;

public class mavenBuilder {

    /**
     * Zero-based position of the chosen client jar in the listing order, so entering 1 gives 0.
     */
    static int STindex;
    static String repoName = "Experitest.repo";
    static String repoUrl = System.getProperty("repoUrl", "ftp://203.0.113.10/maven2");

    public static void main(String[] args) throws IOException, InterruptedException {
        String filePath = ResourceManager.extract("/pom.xml");
        Scanner in = new Scanner(System.in);
        File dir = new File(System.getProperty("user.dir"));
        File[] files = dir.listFiles((dir1, name) -> name.endsWith(".jar"));
        System.out.println("Which one of these is the seetest client jar?");
        for (int i = 0; i < files.length; i++) {
            System.out.println("[" + (i + 1) + "] " + files[i]);
        }
        STindex = in.nextInt() - 1;

        int index = 0;
        String arti, version;
        // index follows the same order as the printed list, so it equals STindex exactly on the
        // chosen jar.
        for (File file : files) {
            version = "";
            String fileName = file.getName();
            int lastDash = fileName.lastIndexOf("-");
            int lastDot = fileName.lastIndexOf(".");
            //if name contains numbers - assume there is a version number - no version number will always act as if index == STindex
            if (fileName.matches(".*\\d+.*") && index != STindex) {
                if (lastDash == -1) {
                    System.out.println("Please rename your files to meaninful names (not just numbers)");
                    break;
                }
                // For "my-lib-1.2.jar", lastDash is 6 and lastDot is 10, giving artifact "my-lib"
                // and version "1.2".
                arti = fileName.substring(0, lastDash);
                version = fileName.substring(lastDash + 1, lastDot);
            } else {
                // The chosen jar always gets a fixed artifact id; other jars land here only when
                // their name has no digits, and they keep their name without ".jar".
                arti = (index == STindex) ? "seetest-client" : fileName.substring(0, lastDot);
                System.out.println("\u001B[31m No version for " + arti + " please insert: " + "\u001B[37m");
                version = in.next();
            }
            // Breaking here skips this jar and all later ones.
            if (!isQuotable(arti) || !isQuotable(version) || !isQuotable(file.getName())) {
                System.out.println("File names and version numbers may not contain \" or % characters");
                break;
            }
            System.out.println("the file name is: " + file.getName());
            System.out.println("arti is: " + arti);
            System.out.println("his version number is: " + version);
            String mvnDep = "mvn deploy:deploy-file -Durl=" + repoUrl + " "
                    + "-DrepositoryId=" + repoName + " -DgroupId=com.experitest "
                    + quoteArg("-DartifactId=" + arti)
                    + " " + quoteArg("-Dversion=" + version)
                    + " -Dpackaging=jar " + quoteArg("-Dfile=" + file.getName());
            System.out.println(mvnDep + "\n");
            cmdRun(mvnDep);
            index++;
        }
        Files.delete(new File(filePath).toPath());

    }

    /**
     * Each argument is wrapped in double quotes and the whole command runs under cmd.exe. There a
     * quote would end the argument early, % starts variable expansion and a line break would split
     * the command.
     */
    private static boolean isQuotable(String value) {
        return value.indexOf('"') < 0 && value.indexOf('%') < 0
                && value.indexOf('\r') < 0 && value.indexOf('\n') < 0;
    }

    private static String quoteArg(String value) {
        return "\"" + value + "\"";
    }

    public static void cmdRun(String cmd) throws IOException, InterruptedException {

        ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/c", cmd);
        // Merging stderr into stdout lets one reader drain all output, and reading to the end
        // before waitFor keeps the child from blocking on a full pipe.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while (true) {
            line = r.readLine();
            if (line != null) {
                System.out.println(line);
            } else {
                break;
            }
        }
        r.close();
        process.waitFor();

    }
}
