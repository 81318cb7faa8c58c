/*
 * Runs a loopback server that answers every request with one 1024-byte chunk, then closes the
 * socket without the closing chunk. The voice downloader and the image load task are pointed at
 * it. Afterwards no file named from the URL's MD5 may remain in the audio or image cache
 * directory. The voice path reports through a callback, so that test waits on the main looper; the
 * image task runs inline on the test thread.
 */
package com.symerix.app.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Environment;

import com.symerix.Wait;
import com.symerix.app.audio.AsyDownAudio;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A voice and an image whose download breaks off partway, as a dropped network cuts it: nothing of
 * them stays in the cache to pass for the whole file next time.
 */
@RunWith(RobolectricTestRunner.class)
public class CutOffDownloadTest {

	private ServerSocket server;

	/** Every reply sends its first 1024 bytes as a chunk, then the connection drops. */
	@Before
	public void startTheCuttingServer() throws IOException {
		// Port 0 takes any free port; url() reads it back, and binding to loopback keeps the
		// server local.
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					String line;
					// Reads and drops the request headers up to the blank line before replying.
					while ((line = request.readLine()) != null && !line.isEmpty()) {
					}
					OutputStream out = socket.getOutputStream();
					// 400 is hex for the 1024 bytes that follow; no zero-length chunk ever ends
					// the body, so the reader sees a truncated stream.
					out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes(StandardCharsets.US_ASCII));
					out.write(new byte[1024]);
					out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
					out.flush();
					socket.close();
				}
			} catch (IOException closed) {
			}
		});
		thread.setDaemon(true);
		thread.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the screen that is told of a failed voice
		AppManager.getAppManager().addActivity(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@After
	public void stopTheCuttingServer() throws IOException {
		server.close();
	}

	private String url(String name) {
		return "http://127.0.0.1:" + server.getLocalPort() + "/" + name;
	}

	@Test
	public void aCutOffVoiceFailsAndIsNotKept() throws Exception {
		String url = url("1.mp3");
		// A one-slot array so the lambda can write the result; 0 means no callback has come yet.
		final int[] code = { 0 };
		new AsyDownAudio().loadAudio(url, (audioUrl, file, result) -> code[0] = result);
		Wait.until(() -> code[0] != 0);
		assertEquals(2, code[0]);
		assertFalse(new File(ValueClass.AUDIO_FILE_PATH, MD5Util.getMD5String(url) + ".mp3").exists());
	}

	@Test
	public void aCutOffImageIsNotKept() throws Exception {
		String url = url("1.jpg");
		String name = MD5Util.getMD5String(url) + ".jpg";
		try {
			new AsyDownloader().new LoadTask(name, url, (imageUrl, drawable) -> {
			}, false).run();
		} catch (RuntimeException unreadable) {
			// no image to read: the task ends without a callback
		}
		assertFalse(new File(ValueClass.CACHE_IMAGE_FILE_PATH, name).exists());
	}
}
