/*
 * End-to-end tests that run the compiled program as a child JVM with scripted standard input. The
 * first test starts an embedded Apache FTP server as the Maven repository, deploys three jars, and
 * checks where they land. The second test feeds refused names and checks that the program stops
 * before any "mvn " appears and leaves no pom.xml.
 */
package mavenbuilder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MavenBuilderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deploysEveryJar() throws Exception {
        File home = tmp.newFolder("ftp");
        new File(home, "maven2").mkdir();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("deployer");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // Without WritePermission the FTP user could not upload the deployed files.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        File dir = tmp.newFolder("jars");
        try {
            for (String name : new String[] {"client.jar", "tool.jar", "lib-1.2.jar"}) {
                new File(dir, name).createNewFile();
            }
            new File(dir, ".mvn").mkdir();
            // maven.config passes "-s settings.xml" to mvn, and that file's server id carries the
            // FTP credentials.
            Files.write(new File(dir, ".mvn/maven.config").toPath(), "-s settings.xml".getBytes());
            Files.write(new File(dir, "settings.xml").toPath(), ("<settings><servers><server>"
                    + "<id>Experitest.repo</id><username>deployer</username>"
                    + "<password>secret</password></server></servers></settings>").getBytes());
            // The menu number is the jar's position in the directory listing plus one, because
            // listing order isn't fixed; if client.jar is listed second, the input is "2".
            int client = Arrays.asList(dir.list((d, name) -> name.endsWith(".jar")))
                    .indexOf("client.jar") + 1;
            run(dir, "ftp://127.0.0.1:" + factory.getListener("default").getPort() + "/maven2",
                    client + "\n7.0\n7.0\n");
        } finally {
            server.stop();
        }
        // client.jar is expected as seetest-client, and lib-1.2.jar is expected under version 1.2
        // taken from its name.
        for (String jar : new String[] {"seetest-client/7.0/seetest-client-7.0.jar",
                "tool/7.0/tool-7.0.jar", "lib/1.2/lib-1.2.jar"}) {
            assertTrue(jar, new File(home, "maven2/com/experitest/" + jar).isFile());
        }
        assertFalse(new File(dir, "pom.xml").exists());
    }

    @Test
    public void refusedNamesStopAndRemoveThePom() throws Exception {
        // Each case is a jar name, its stdin, and the message fragment expected in the output.
        for (String[] c : new String[][] {{"123.jar", "0\n", "Please rename"},
                {"tool.jar", "1\n7%\n", "may not"}}) {
            File dir = tmp.newFolder();
            new File(dir, c[0]).createNewFile();
            // Port 1 is never contacted, because both cases must stop before deploying.
            String out = run(dir, "ftp://127.0.0.1:1/maven2", c[1]);
            assertTrue(out, out.contains(c[2]) && !out.contains("mvn "));
            assertFalse(new File(dir, "pom.xml").exists());
        }
    }

    /** Runs the program in dir as users do, stubs/ first on PATH; returns its output. */
    private String run(File dir, String repoUrl, String input) throws Exception {
        File in = tmp.newFile();
        File out = tmp.newFile();
        Files.write(in.toPath(), input.getBytes());
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-DrepoUrl=" + repoUrl, "-cp", new File("target/classes").getAbsolutePath(),
                "mavenbuilder.mavenBuilder").directory(dir).redirectErrorStream(true)
                .redirectInput(in).redirectOutput(out);
        // Putting stubs first makes its commands shadow real ones of the same name.
        builder.environment().put("PATH",
                new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        builder.start().waitFor();
        return new String(Files.readAllBytes(out.toPath()));
    }
}
