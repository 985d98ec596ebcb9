/*
 * Sends a file and form fields to a server as one multipart/form-data POST and reports the reply
 * to a Handler. uploadFile builds a one-entry file map on a new thread, calls postWithFiles, and
 * then posts a Message whose obj carries the reply text, or the exception text after an
 * IOException, together with the caller's tag. postWithFiles writes each text field as a part,
 * then each file as a part, then the closing boundary, and reads the whole response as UTF-8. Each
 * instance holds only the Handler it was made with.
 */
package com.sl.project.midas.im.util;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传工具类：以multipart/form-data方式把文件POST到服务器
 * 
 * uploadFile在后台线程上传，结果发给handler：what为UPLOAD_DONE，obj为UploadResult（服务器返回的文本或失败原因，及调用者的tag），
 * 语音文件（fileType为1）的arg1为4
 * */
public class UploadUtil {

	/**
	 * Message.what for every upload result, success or failure alike.
	 */
	private static final int UPLOAD_DONE = 2;
	private static final int FILE_TYPE_AUDIO = 1;
	/**
	 * Set as arg1 only for audio uploads; for other types arg1 keeps the 0 that obtainMessage
	 * gives it.
	 */
	private static final int ARG_AUDIO = 4;

	/**
	 * Every part starts with "--" plus this value, and the body ends with "--" plus this value
	 * plus "--"; it must match the value named in the Content-Type header.
	 */
	private static final String BOUNDARY = "----UploadUtilBoundary7d93b5a1c04e";
	private static final String LINE_END = "\r\n";

	private Handler handler;

	private UploadUtil(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Returns a new object on every call; instances share nothing.
	 */
	public static UploadUtil getInstance(Handler handler) {
		return new UploadUtil(handler);
	}

	public static class UploadResult {
		public String retStr;
		public Object obj;

		public UploadResult(String retStr, Object obj) {
			this.retStr = retStr;
			this.obj = obj;
		}
	}

	public void uploadFile(final String filePath, final int fileType, final String fileKey, final String url,
			final Map<String, String> params, final Object tag) {
		// One plain thread per upload; the Message is handled on the Handler's own looper thread,
		// so the caller's code runs there and not on this thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String ret;
				try {
					Map<String, File> files = new HashMap<String, File>();
					files.put(fileKey, new File(filePath));
					ret = postWithFiles(url, params, files);
				} catch (IOException e) {
					e.printStackTrace();
					// The exception's text takes the reply's place, so the handler always receives
					// a non-null retStr.
					ret = e.toString();
				}
				// Reached only after postWithFiles has returned or thrown an IOException.
				Message msg = handler.obtainMessage(UPLOAD_DONE);
				if (fileType == FILE_TYPE_AUDIO) {
					msg.arg1 = ARG_AUDIO;
				}
				msg.obj = new UploadResult(ret, tag);
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * POST表单字段和文件（multipart/form-data），返回服务器应答的文本。会阻塞，不要在UI线程调用
	 * */
	public static String postWithFiles(String url, Map<String, String> params, Map<String, File> files)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		// The boundary named here is the one every part below is delimited by; the two must stay
		// the same.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

		// The body is streamed in a fixed order: all text fields, then all files, then the closing
		// boundary.
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				write(out, "--" + BOUNDARY + LINE_END);
				write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
				write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
				// Example: params {id=7} give the lines --boundary, Content-Disposition:
				// form-data; name="id", the content-type line, a blank line, and then 7.
				write(out, entry.getValue() + LINE_END);
			}
			for (Map.Entry<String, File> entry : files.entrySet()) {
				File file = entry.getValue();
				write(out, "--" + BOUNDARY + LINE_END);
				write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
						+ file.getName() + "\"" + LINE_END);
				write(out, "Content-Type: application/octet-stream" + LINE_END + LINE_END);
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				// The line break after the file bytes ends the part before the next boundary line.
				write(out, LINE_END);
			}
			write(out, "--" + BOUNDARY + "--" + LINE_END);
		} finally {
			// Closing the output ends the request body; the response is read only after this.
			out.close();
		}

		// 原样读出应答，文件服务器的应答以"\r\n"开头
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			copy(in, answer);
			// Decoded as UTF-8 whatever charset the server declares.
			return answer.toString("UTF-8");
		} finally {
			in.close();
			// Runs after the reply has been copied or the copy has failed.
			conn.disconnect();
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Reads in 8 KB chunks; read returns -1 only at the end of the stream, and a short read
		// writes only its len bytes.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
