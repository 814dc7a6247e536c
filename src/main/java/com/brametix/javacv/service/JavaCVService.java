package com.brametix.javacv.service;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;

/**
 * Frame grabbing with JavaCV for the timeline thumbnails.
 */
public class JavaCVService {

	/**
	 * Default interval between timeline thumbnails, in seconds.
	 */
	public static final int TIMELINE_EXTRACT_SEC = 60;

	/**
	 * Widest gallery cell; thumbnails are scaled down to it.
	 */
	static final int THUMB_WIDTH = 360;

	public static FFmpegFrameGrabber openGrabber(String filePath) throws IOException {
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(filePath);
		grabber.start();
		return grabber;
	}

	public static long getLengthMs(FFmpegFrameGrabber grabber) {
		return grabber.getLengthInTime() / 1000;
	}

	/**
	 * The video codec's name, or null when the file cannot be read.
	 */
	public static String getVideoCodec(String filePath) {
		try(FFmpegFrameGrabber grabber = openGrabber(filePath)) {
			return grabber.getVideoCodecName();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The frame at timeMs as JPEG bytes sized for the gallery, or null past the end.
	 */
	public static byte[] grabJpeg(FFmpegFrameGrabber grabber, long timeMs) throws IOException {
		grabber.setTimestamp(timeMs * 1000);
		Frame frame = grabber.grabImage();
		if(frame == null)
			return null;
		BufferedImage image = new Java2DFrameConverter().convert(frame);
		int width = Math.min(THUMB_WIDTH, image.getWidth());
		int height = Math.max(1, image.getHeight() * width / image.getWidth());
		BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = thumb.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(thumb, "jpg", out);
		return out.toByteArray();
	}
}
