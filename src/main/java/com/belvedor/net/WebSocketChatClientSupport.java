/*
 * Opens a plain TCP connection with MINA, then writes either a WebSocket upgrade request or a
 * plain HTTP GET for HJAppConfig.DEFAULTWEBSOCKETPAGE. The codec first decodes the HTTP response
 * head, plus its body when the status is not 101. After a 101 it marks the session with an
 * attribute and decodes WebSocket frames from then on, while outgoing Strings become masked text
 * frames. Calls must come in order: connect, which records the session and waits for it, then
 * connectWebSocket or connectHTTP, then SendMessage. connect first calls CloseConnect, so only the
 * newest connection stays open.
 */
package com.belvedor.net;

import android.util.Base64;
import android.util.Log;

import com.belvedor.util.HJAppConfig;
import com.belvedor.util.PublicFun;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionInitializer;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * MINA 客户端：HTTP 升级到 WebSocket（RFC 6455），收到的 HTTP 应答头和每帧文本各作为一条 String 交给 handler。
 */
public class WebSocketChatClientSupport {
	private static final String TAG = "WebSocketChatClientSupport";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Session attribute key: while it is absent, incoming bytes are parsed as an HTTP response;
	 * once it is set by a 101, they are parsed as frames.
	 */
	private static final String WEBSOCKET = "WebSocketChatClientSupport.websocket";
	private final WebSocketSwingChatClientHandler handler;
	private NioSocketConnector connector;
	/**
	 * Written on a MINA thread in initializeSession and read by caller threads; each method copies
	 * it into a local once, so a concurrent CloseConnect cannot null it mid-method.
	 */
	private volatile IoSession session;
	private String cookie;
	private String host;
	private String port;

	public WebSocketChatClientSupport(WebSocketSwingChatClientHandler.Callback callback) {
		handler = new WebSocketSwingChatClientHandler(callback);
	}

	/** useSsl: 没有调用者使用 SSL，只支持明文连接 **/
	public boolean connect(String cookie, boolean useSsl, String host, String port) {
		CloseConnect();
		this.cookie = cookie;
		SetHostPort(host, port);
		connector = new NioSocketConnector();
		// A connection that is not established within 10 s counts as failed.
		connector.setConnectTimeoutMillis(10000);
		// The codec sits before the handler, so the handler receives decoded Strings, and a String
		// passed to session.write is framed by FrameEncoder.
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new WebSocketCodecFactory()));
		connector.setHandler(handler);
		try {
			// session 在 sessionOpened（发送握手）之前记下
			ConnectFuture future = connector.connect(new InetSocketAddress(host, Integer.parseInt(port)),
					new IoSessionInitializer<ConnectFuture>() {
				public void initializeSession(IoSession s, ConnectFuture f) {
					session = s;
				}
			});
			// Blocks the calling thread until the connection succeeds, fails or times out.
			future.awaitUninterruptibly();
			if (future.isConnected()) {
				return true;
			}
			Log.v(TAG, "connect faild: " + future.getException());
		} catch (RuntimeException e) {
			Log.v(TAG, "connect faild: " + e);
		}
		// On any failure the connector is released and cleared, so a later CloseConnect has
		// nothing to dispose.
		connector.dispose();
		connector = null;
		return false;
	}

	private String Request() {
		// Request line, Host header and an optional Cookie header, without the terminating blank
		// line; each caller appends its own ending.
		return "GET " + HJAppConfig.DEFAULTWEBSOCKETPAGE + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n"
				+ (cookie != null ? "Cookie: " + cookie + "\r\n" : "");
	}

	public void connectWebSocket() {
		// 16 random bytes encode to the 24-character Sec-WebSocket-Key that RFC 6455 requires.
		byte[] key = new byte[16];
		RANDOM.nextBytes(key);
		Write(Request() + "Upgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: "
				+ Base64.encodeToString(key, Base64.NO_WRAP) + "\r\nSec-WebSocket-Version: 13\r\n\r\n");
	}

	public void connectHTTP() {
		// The extra "\r\n" ends the header block; the decoder then returns the head together with
		// a body of Content-Length bytes.
		Write(Request() + "\r\n");
	}

	private void Write(String request) {
		IoSession s = session;
		if (s != null) {
			// A raw IoBuffer passes through ProtocolCodecFilter without encoding, so the handshake
			// goes out as plain bytes rather than as a frame; with no session, nothing is sent.
			s.write(IoBuffer.wrap(request.getBytes(UTF8)));
		}
	}

	/** 作为一个文本帧发送 **/
	public void SendMessage(String text) {
		IoSession s = session;
		if (s != null && s.isConnected()) {
			// A String, unlike the IoBuffer in Write, goes through FrameEncoder.
			s.write(text);
		}
	}

	public void CloseConnect() {
		IoSession s = session;
		// Cleared before the close so other threads stop using the old session at once; the close
		// then waits at most 5 s.
		session = null;
		if (s != null) {
			s.closeNow().awaitUninterruptibly(5000);
		}
		if (connector != null) {
			// 等旧连接的 sessionClosed 处理完，新连接的状态不会被它改掉
			connector.dispose(true);
			connector = null;
		}
	}

	public boolean GetConnectState() {
		IoSession s = session;
		return s != null && s.isConnected();
	}

	public void SetHostPort(String host, String port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * One encoder and one decoder serve every session; per-session state lives in the WEBSOCKET
	 * attribute and in the decoder's accumulated bytes, not in these objects.
	 */
	private static class WebSocketCodecFactory implements ProtocolCodecFactory {
		private final ProtocolEncoder encoder = new FrameEncoder();
		private final ProtocolDecoder decoder = new FrameDecoder();

		public ProtocolEncoder getEncoder(IoSession session) {
			return encoder;
		}

		public ProtocolDecoder getDecoder(IoSession session) {
			return decoder;
		}
	}

	/** 客户端发出的帧必须加掩码 **/
	private static class FrameEncoder extends ProtocolEncoderAdapter {
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
			byte[] data = ((String) message).getBytes(UTF8);
			// The 14 extra bytes cover the largest header: 2 fixed bytes, 8 length bytes and 4
			// mask bytes.
			IoBuffer buf = IoBuffer.allocate(data.length + 14);
			// 0x81 is FIN plus opcode 1, a complete text frame.
			buf.put((byte) 0x81);
			// For example, 100 bytes give the byte 0x80|100; 300 bytes give 0xFE and then 0x012C
			// in two bytes; 70000 bytes give 0xFF and then an 8-byte length. The 0x80 mask bit is
			// set in every case.
			if (data.length < 126) {
				buf.put((byte) (0x80 | data.length));
			} else if (data.length <= 0xFFFF) {
				buf.put((byte) (0x80 | 126));
				buf.putShort((short) data.length);
			} else {
				buf.put((byte) (0x80 | 127));
				buf.putLong(data.length);
			}
			byte[] mask = new byte[4];
			RANDOM.nextBytes(mask);
			buf.put(mask);
			for (int i = 0; i < data.length; i++) {
				// i & 3 equals i mod 4, so the four mask bytes repeat across the payload.
				buf.put((byte) (data[i] ^ mask[i & 3]));
			}
			// flip sets the limit to the bytes written and the position to 0, so out sends exactly
			// the frame.
			buf.flip();
			out.write(buf);
		}
	}

	private static class FrameDecoder extends CumulativeProtocolDecoder {
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			// Returning false means "need more bytes": the position must then be back at start,
			// because the unread bytes from the position onward are kept for the next call.
			// Returning true after consuming one message makes the decoder be called again while
			// bytes remain.
			int start = in.position();
			if (session.getAttribute(WEBSOCKET) == null) {
				// HTTP 应答：101 只交出应答头，200 交出应答头和正文
				int end = -1;
				// Looks for the first CRLFCRLF; end then points just past the blank line that
				// closes the head.
				for (int i = start; i + 3 < in.limit(); i++) {
					if (in.get(i) == '\r' && in.get(i + 1) == '\n' && in.get(i + 2) == '\r' && in.get(i + 3) == '\n') {
						end = i + 4;
						break;
					}
				}
				if (end < 0) {
					return false;
				}
				String head = Text(in, end - start);
				// Any bytes after a 101 head stay in the buffer and are decoded as frames on the
				// next call.
				if (head.startsWith("HTTP/1.1 101")) {
					session.setAttribute(WEBSOCKET, true);
					out.write(head);
					return true;
				}
				int length = 0;
				// The search ignores case, and j > 0 holds because the status line always comes
				// first. substring skips the 15 characters of "content-length:", so
				// "Content-Length: 12\r\n" gives 12, and a head without the header gives a body
				// length of 0.
				int j = head.toLowerCase().indexOf("content-length:");
				if (j > 0) {
					length = Integer.parseInt(head.substring(j + 15, head.indexOf('\r', j)).trim());
				}
				if (in.remaining() < length) {
					// Text already consumed the head, so rewinding lets the next call parse the
					// head again once the full body has arrived.
					in.position(start);
					return false;
				}
				out.write(head + Text(in, length));
				return true;
			}
			if (in.remaining() < 2) {
				return false;
			}
			int b0 = PublicFun.GetUnsignedByte(in.get());
			int b1 = PublicFun.GetUnsignedByte(in.get());
			// The low 7 bits carry the length directly for 0–125; 126 means a 2-byte length
			// follows and 127 an 8-byte length.
			long length = b1 & 0x7F;
			int extra = length == 126 ? 2 : length == 127 ? 8 : 0;
			int maskLength = (b1 & 0x80) != 0 ? 4 : 0;
			// Waits until the extended length and mask are all buffered, and rewinds past the two
			// header bytes already read.
			if (in.remaining() < extra + maskLength) {
				in.position(start);
				return false;
			}
			if (extra > 0) {
				length = 0;
				for (int i = 0; i < extra; i++) {
					// Big-endian: the bytes 0x01 0x2C give (1 << 8) | 44 = 300.
					length = (length << 8) | PublicFun.GetUnsignedByte(in.get());
				}
			}
			byte[] mask = new byte[maskLength];
			in.get(mask);
			if (in.remaining() < length) {
				in.position(start);
				return false;
			}
			byte[] data = new byte[(int) length];
			in.get(data);
			// The mask is applied only when the frame set the mask bit; an unmasked frame is
			// delivered as it is.
			for (int i = 0; maskLength > 0 && i < data.length; i++) {
				data[i] ^= mask[i & 3];
			}
			int opcode = b0 & 0x0F;
			// Opcode 8 (close) closes the session. Opcodes below 8, such as 0, 1 and 2, are
			// delivered as UTF-8 text, and the rest, such as 9 and 10, are consumed without
			// output.
			if (opcode == 8) {
				session.closeNow();
			} else if (opcode < 8) {
				out.write(new String(data, UTF8));
			}
			return true;
		}

		/**
		 * Reads length bytes from the current position, advancing it, and decodes them as UTF-8.
		 */
		private static String Text(IoBuffer in, int length) {
			byte[] b = new byte[length];
			in.get(b);
			return new String(b, UTF8);
		}
	}
}
