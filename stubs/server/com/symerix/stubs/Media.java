/*
 * Stand-in for the app's server (which cannot be had), used by the tests and the app's start only.
 * Media: the small files the replacement makes itself: one-colour PNG images and a silent MP3.
 */
package com.symerix.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {

	private Media() {
	}

	/** 单色 PNG（RGB，8 位） */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(pixels);
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(head);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", head.toByteArray());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** 静音 MP3：MPEG-1 Layer III 128kbps 44.1kHz 的空帧，每帧 417 字节约 26 毫秒 */
	static byte[] silentMp3(int frames) {
		byte[] out = new byte[frames * 417];
		for (int i = 0; i < frames; i++) {
			out[i * 417] = (byte) 0xFF;
			out[i * 417 + 1] = (byte) 0xFB;
			out[i * 417 + 2] = (byte) 0x90;
			out[i * 417 + 3] = (byte) 0x00;
		}
		return out;
	}
}
