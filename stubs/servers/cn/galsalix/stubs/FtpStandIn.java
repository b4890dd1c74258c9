/*
 * Stand-in for the maker's FTP resource server: Apache FtpServer on 127.0.0.1:21, in-process.
 * It makes the folder it serves: for the user "galsalixword" a word library, a folder with another
 * library, the dictionary and a pronunciation pack Sound.zip of <letter>/<word>.mp3 entries; for
 * "galsalixmedia" a media file with its subtitle. The web stand-in's /resourceftp.txt names it as
 * 127.0.0.1:galsalix:galsalix (the screens add "word" or "media" to the user name).
 */
package cn.galsalix.stubs;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FtpStandIn {
	public static final String CONFIG = "127.0.0.1:galsalix:galsalix";
	private final FtpServer server;
	public final File home;

	private FtpStandIn() throws Exception {
		home = Files.createTempDirectory("ftp-standin").toFile();
		File word = new File(home, "word");
		File media = new File(home, "media");
		writeWordLibrary(new File(word, "Travel.eiy"), "ticket", "票", "train", "火车", "hotel", "旅馆");
		writeWordLibrary(new File(word, "CET4/CET4.eiy"), "abandon", "放弃", "ability", "能力");
		Files.copy(new File("src/main/assets/WordLibrary/GalsaLix.dict").toPath(), new File(word, "GalsaLix.dict").toPath());
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(word, "Sound.zip")))) {
			for (String w : new String[] { "apple", "book" }) {
				zip.putNextEntry(new ZipEntry(w.charAt(0) + "/" + w + ".mp3"));
				zip.write(Files.readAllBytes(new File("src/main/assets/MediaLibrary/I Still Believe.mp3").toPath()));
			}
		}
		media.mkdirs();
		Files.copy(new File("src/main/assets/MediaLibrary/I Still Believe.mp3").toPath(), new File(media, "Lesson.mp3").toPath());
		Files.write(new File(media, "Lesson.srt").toPath(),
				"1\n00:00:00,500 --> 00:00:02,000\nGood morning.\n早上好。\n\n".getBytes(StandardCharsets.UTF_8));

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		data.setPassiveExternalAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		for (String name : new String[] { "word", "media" }) {
			BaseUser user = new BaseUser();
			user.setName("galsalix" + name);
			user.setPassword("galsalix");
			user.setHomeDirectory(new File(home, name).getAbsolutePath());
			user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
			factory.getUserManager().save(user);
		}
		server = factory.createServer();
		server.start();
	}

	/** Starts the server and has the web stand-in name it. */
	public static FtpStandIn start(WebServer web) throws Exception {
		web.ftpConfig = CONFIG;
		return new FtpStandIn();
	}

	public void stop() {
		server.stop();
	}

	/** A word library in the .eiy form: each UTF-16 unit of the XML XOR 0x6C6C, as UTF-8. */
	public static void writeWordLibrary(File out, String... englishChinese) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><WordLibrary>");
		for (int i = 0; i < englishChinese.length; i += 2) {
			xml.append("<Word><English>").append(englishChinese[i]).append("</English><Chinese>")
					.append(englishChinese[i + 1]).append("</Chinese></Word>");
		}
		xml.append("</WordLibrary>");
		StringBuilder sb = new StringBuilder();
		for (char c : xml.toString().toCharArray()) {
			sb.append((char) (c ^ 0x6C6C));
		}
		out.getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(out), StandardCharsets.UTF_8)) {
			w.write(sb.toString());
		}
	}
}
