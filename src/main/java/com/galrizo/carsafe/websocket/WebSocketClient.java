/*
 * Wraps the Java-WebSocket client behind a small Handler interface. connect turns the extra header
 * pairs into a map, builds a new library client whose open, text, binary, close and error
 * callbacks forward to the Handler, and starts it. disconnect closes whichever client connect
 * built last.
 */
package com.galrizo.carsafe.websocket;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebSocket 客户端(基于 Java-WebSocket),extraHeaders 作为握手时的 http 头发送。
 * Handler 的回调在 WebSocket 自己的线程上执行。
 */
public class WebSocketClient {

	private final URI mURI;
	private final Handler mHandler;
	private final List<BasicNameValuePair> mExtraHeaders;
	private org.java_websocket.client.WebSocketClient mClient;

	public WebSocketClient(URI uri, Handler handler, List<BasicNameValuePair> extraHeaders) {
		mURI = uri;
		mHandler = handler;
		mExtraHeaders = extraHeaders;
	}

	/**
	 * 开始连接,不等待连接完成;结果通过 Handler 回调
	 */
	public void connect() {
		Map<String, String> headers = new HashMap<String, String>();
		if (mExtraHeaders != null) {
			for (BasicNameValuePair header : mExtraHeaders) {
				// A header name given twice keeps its last value, since the map holds one value
				// per name.
				headers.put(header.getName(), header.getValue());
			}
		}
		// Each connect builds a fresh client and replaces the reference held in mClient.
		mClient = new org.java_websocket.client.WebSocketClient(mURI, headers) {

			@Override
			public void onOpen(ServerHandshake handshakedata) {
				mHandler.onConnect();
			}

			@Override
			public void onMessage(String message) {
				mHandler.onMessage(message);
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				// Copies the bytes from the buffer's position to its limit into a new array that
				// the Handler can keep; reading them advances the buffer's position.
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				mHandler.onMessage(data);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				// Whether the close came from the remote side is not passed on.
				mHandler.onDisconnect(code, reason);
			}

			@Override
			public void onError(Exception ex) {
				mHandler.onError(ex);
			}
		};
		mClient.connect();
	}

	/**
	 * 关闭连接,不等待关闭完成
	 */
	public void disconnect() throws IOException {
		// Before any connect there is nothing to close.
		if (mClient != null) {
			mClient.close();
		}
	}

	public interface Handler {
		public void onConnect();

		public void onMessage(String message);

		public void onMessage(byte[] data);

		public void onDisconnect(int code, String reason);

		public void onError(Exception error);
	}

}
