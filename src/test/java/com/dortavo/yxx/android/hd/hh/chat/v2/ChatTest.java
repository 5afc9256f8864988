/*
 * Drives the chat screen against a running XMPP server, with plain Smack clients playing the other
 * people. client signs a user in with a session token from the platform server. The first client
 * opened becomes other: its incoming bodies collect in got, and say, upload and download act as
 * that side. Each test seeds a message, signs in as t001 and opens the conversation from the
 * session list with openChat. It then acts on the list rows and the bubbles the adapter builds,
 * checking what reaches the clients and what the chat repository stores. Every opened chat's
 * presenter is unregistered from the app bus afterwards, and texts carry RUN so archived messages
 * of earlier runs are not matched.
 */
package com.dortavo.yxx.android.hd.hh.chat.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrSysFile;
import com.dortavo.yxx.android.AppTestBase;
import com.dortavo.yxx.android.R;
import com.dortavo.yxx.android.hd.hh.chat.v2.vo.ChatMsgEntityVO;
import com.dortavo.yxx.android.hd.hh.v2.HuDongHuihuaFragment;
import com.dortavo.yxx.android.main.MainActivity;

import eb.android.view.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import stub.AppHost;

/** Chats (text, pictures, files, voice, emoticons, @, forwarding, history, resend), with a plain XMPP client (signed in with the stub server's token) as the other side. */
public class ChatTest extends AppTestBase {
	/**
	 * Every connection the test opens, so cleanup can disconnect all of them.
	 */
	private final List<XMPPTCPConnection> clients = new ArrayList<>();
	/**
	 * The first client opened; its token serves the object rpc calls and its incoming messages
	 * fill got.
	 */
	private XMPPTCPConnection other;
	private String otherToken;
	private MultiUserChat room;
	/**
	 * Copy-on-write because Smack's async listener adds from its own threads while the test
	 * streams over the list.
	 */
	private final List<Message> got = new CopyOnWriteArrayList<>();

	/**
	 * Chats opened during the test, whose presenters cleanup unregisters from the app bus.
	 */
	private final List<ChatActivity> chats = new ArrayList<>();

	/**
	 * Splits a "Class.field" name at the last dot, so "...v2.ChatActivity.mPresenter" gives class
	 * ChatActivity and field mPresenter, and opens that field for reflection.
	 */
	private static java.lang.reflect.Field field(String name) throws Exception {
		int dot = name.lastIndexOf('.');
		java.lang.reflect.Field f = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
		f.setAccessible(true);
		return f;
	}

	@After
	public void closeClients() throws Exception {
		for (XMPPTCPConnection c : clients)
			c.disconnect();
		for (ChatActivity c : chats) // the app bus outlives this test's app
			com.dortavo.yxx.android.eventbus.AppBus.getInstance().unregister(field(ChatActivity.class.getName() + ".mPresenter").get(c));
	}

	/**
	 * Service name for the object create, upload and download rpc calls.
	 */
	private static final String OBJ = "com.dortavo.jsxx.imc.service.MessageObjectService";

	/** A plain XMPP client signed in as the user with the session token the stub server gives. */
	private XMPPTCPConnection client(String user) throws Exception {
		// The same token is the XMPP password and the rpc credential for this user.
		String token = token(user);
		XMPPTCPConnection c = xmpp(user, token, "test-" + System.nanoTime());
		clients.add(c);
		// Only the first client becomes the other side; later clients such as p001 add their own
		// listeners.
		if (other == null) {
			other = c;
			otherToken = token;
			// Stanzas without a body are dropped, so got holds only messages with text.
			c.addAsyncStanzaListener(s -> got.add((Message) s), s -> s instanceof Message && ((Message) s).getBody() != null);
		}
		return c;
	}

	private void say(String to, String body) throws Exception {
		// Account addresses are "yxx_" plus the user id at yxx.local, the form the app's own
		// address takes in the checks.
		other.sendStanza(other.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom("yxx_" + to + "@yxx.local"))
				.ofType(Message.Type.chat).setBody(body).build());
	}

	/** Uploads the bytes as a chat object of the other side (MessageObjectService) and answers its id. */
	private String upload(String name, byte[] data) throws Exception {
		// create takes the name and length and answers the id that upload then takes together with
		// the bytes.
		String id = (String) rpc(otherToken, OBJ, "create", new String[] { "java.lang.String", "int" }, name, data.length);
		rpc(otherToken, OBJ, "upload", new String[] { "java.lang.String", "eb.service.multipart.UploadClient" }, id, data);
		return id;
	}

	private byte[] download(String id) throws Exception {
		// download answers an array whose second element holds the bytes.
		return (byte[]) ((Object[]) rpc(otherToken, OBJ, "download", new String[] { "java.lang.String", "eb.service.multipart.DownloadClient" }, id,
				null))[1];
	}

	private Message received(String text) {
		// run keeps the main looper's clock moving while waiting; the lookup after it throws
		// naming the text when nothing arrived.
		run(8000, () -> got.stream().anyMatch(m -> m.getBody().contains(text)));
		return got.stream().filter(m -> m.getBody().contains(text)).findFirst().orElseThrow(() -> new AssertionError("not received: " + text));
	}

	/** Signs in as t001, waits for the conversation whose row shows the text and opens it. */
	private ChatActivity openChat(String text) {
		// Always signs in as t001, so the seeded message must come from another user for its
		// session row to show.
		MainActivity main = signIn("t001", "123456");
		HuDongHuihuaFragment f = sessions(main);
		// sessionRow answers -1 when nothing matches and a position of 1 or more otherwise, so > 0
		// means the row was found.
		run(15000, () -> sessionRow(f, text) > 0);
		ListView lv = ((PullToRefreshListView) f.getView().findViewById(R.id.lv_hudong_xiaoxi_list)).getRefreshableView();
		int i = sessionRow(f, text);
		lv.performItemClick(null, i, i);
		ChatActivity chat = host.await(ChatActivity.class, 5000);
		chats.add(chat);
		// Waits for the first rows before waiting for the repository threads, which could
		// otherwise not have started yet.
		run(10000, () -> !rows(chat).isEmpty());
		run(10000, () -> !running(ChatRepository.class)); // the first loads, which replace the list, are done
		// A short extra run lets main-thread work posted by those loads finish before the test
		// acts.
		run(100, null);
		return chat;
	}

	private static int sessionRow(HuDongHuihuaFragment f, String text) {
		if (f.getView() == null)
			return -1;
		ListView lv = ((PullToRefreshListView) f.getView().findViewById(R.id.lv_hudong_xiaoxi_list)).getRefreshableView();
		// Starts at position 1, so the adapter's first item is never matched.
		for (int i = 1; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			if (describe(lv.getAdapter().getView(i, null, lv)).contains(text))
				return i;
		return -1;
	}

	/**
	 * Joins the text of every visible TextView depth first, each followed by '|', so a row with a
	 * title and a time gives "title|time|".
	 */
	private static String describe(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.widget.TextView && v.getVisibility() == View.VISIBLE)
			sb.append(((android.widget.TextView) v).getText()).append('|');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				sb.append(describe(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	private static ListView list(ChatActivity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.listview)).getRefreshableView();
	}

	/**
	 * Only ChatMsgEntityVO items count; other adapter items are skipped, and a missing adapter
	 * gives an empty list.
	 */
	private static List<ChatMsgEntityVO> rows(ChatActivity chat) {
		List<ChatMsgEntityVO> r = new ArrayList<>();
		ListView lv = list(chat);
		if (lv.getAdapter() != null)
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (lv.getAdapter().getItem(i) instanceof ChatMsgEntityVO)
					r.add((ChatMsgEntityVO) lv.getAdapter().getItem(i));
		return r;
	}

	/**
	 * Waits up to 15 s for a match, then fails listing every row's type, text and status.
	 */
	private ChatMsgEntityVO row(ChatActivity chat, Predicate<ChatMsgEntityVO> p) {
		run(15000, () -> rows(chat).stream().anyMatch(p));
		return rows(chat).stream().filter(p).findFirst().orElseThrow(() -> new AssertionError("no such row in " + texts(chat)));
	}

	/** Sent, as the bubble (built from the chat's repository) shows it. */
	private boolean sent(ChatMsgEntityVO v) {
		// Reads the stored entity by the row's id, so the status is the repository's; 2 counts as
		// sent.
		return com.dortavo.yxx.android.injection.Injection.provideChatRepository(host.app).getEnity(v.getId()).getSendStatus() == 2;
	}

	/** A text unique to this run (prosody keeps its archives between runs). */
	private static final String RUN = " " + Long.toString(System.currentTimeMillis() % 1000000, 36);

	private static String texts(ChatActivity chat) {
		StringBuilder sb = new StringBuilder();
		for (ChatMsgEntityVO v : rows(chat))
			sb.append(v.getMsgType()).append(':').append(v.getDesc()).append("/st").append(v.getSendStatus()).append(' ');
		return sb.toString();
	}

	/** The bubble of a row as the list builds it. */
	private static View bubble(ChatActivity chat, ChatMsgEntityVO vo) {
		ListView lv = list(chat);
		// Matches by id and builds a fresh view from the adapter rather than finding the one on
		// screen.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof ChatMsgEntityVO && ((ChatMsgEntityVO) lv.getAdapter().getItem(i)).getId() == vo.getId())
				return lv.getAdapter().getView(i, null, lv);
		throw new AssertionError("row not shown");
	}

	private void type(ChatActivity chat, String text) {
		AppHost.type(chat, R.id.et_sendmessage, text);
		AppHost.click(chat, R.id.btn_send);
	}

	/** Opens the "+" panel and taps one of 图库, 文件, 照相 (the first tap may ask for permissions). */
	private void more(ChatActivity chat, int item) {
		// The send button also opens the "+" panel, so it is tapped only when the panel is missing
		// or not shown.
		View panel = chat.findViewById(R.id.gv_chat_addmore);
		if (panel == null || !panel.isShown())
			AppHost.click(chat, R.id.btn_send);
		android.widget.GridView g = (android.widget.GridView) chat.findViewById(R.id.gv_chat_addmore);
		// The item's view is passed so a listener that reads the clicked view finds a real one.
		g.performItemClick(g.getAdapter().getView(item, null, g), item, item);
	}

	private static byte[] jpeg() throws Exception {
		// A blank 40×30 bitmap at quality 90 gives a small valid JPEG for uploads and for the
		// camera's file.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
		return o.toByteArray();
	}

	/**
	 * Strings are added as text and anything else as an NrObject, in the given order; getBody
	 * answers the message body as sent.
	 */
	private static String body(Object... parts) {
		MsgParse mp = new MsgParse();
		for (Object p : parts)
			if (p instanceof String)
				mp.add((String) p);
			else
				mp.add((com.dortavo.jsxx.imc.msg.NrObject) p);
		return mp.getBody();
	}

	private static final String HI_TEACHER = "老师好" + RUN, HI_XM = "小明你好" + RUN, GOT_IT = "收到了" + RUN,
			HI_ALL = "大家好" + RUN, HI_CLASS = "同学们好" + RUN;

	@Test
	public void friendConversationOpensFromTheListAndTextGoesBothWays() throws Exception {
		client("s001");
		say("t001", HI_TEACHER);
		ChatActivity chat = openChat(HI_TEACHER);
		assertTrue(AppHost.describe(chat).contains("李小明"));
		row(chat, v -> v.getMsgType() == 0 && HI_TEACHER.equals(v.getDesc()));
		type(chat, HI_XM);
		assertTrue(received(HI_XM).getFrom().toString().startsWith("yxx_t001@yxx.local"));
		row(chat, v -> v.getMsgType() == 1 && sent(v));
		say("t001", GOT_IT);
		row(chat, v -> GOT_IT.equals(v.getDesc()));
	}

	@Test
	public void groupTextReachesTheRoomAndRepliesShow() throws Exception {
		client("s001");
		room = MultiUserChatManager.getInstanceFor(other).getMultiUserChat(JidCreate.entityBareFrom("yxx_q1@conference.yxx.local"));
		room.join(Resourcepart.from("yxx_s001"));
		room.sendMessage(HI_ALL);
		ChatActivity chat = openChat(HI_ALL);
		assertTrue(AppHost.describe(chat).contains("三年级一班家校群"));
		type(chat, HI_CLASS);
		Message m = received(HI_CLASS);
		assertEquals(Message.Type.groupchat, m.getType());
		row(chat, v -> v.getMsgType() == 1 && sent(v));
		room.sendMessage(HI_TEACHER);
		row(chat, v -> HI_TEACHER.equals(v.getDesc()) && v.getMsgType() == 0);
	}

	private com.dortavo.yxx.android.hd.hh.chat.v2.po.ChatMsgEntity stored(ChatMsgEntityVO v) {
		return com.dortavo.yxx.android.injection.Injection.provideChatRepository(host.app).getEnity(v.getId());
	}

	/** The device's media store: files handed to the camera are scanned; the gallery answers the picked file. */
	public static class Media extends android.content.ContentProvider {
		/**
		 * Static so the test can read what the app passed and set what the provider answers:
		 * scanned is the arg of the last call, picked the path every query returns.
		 */
		static String scanned, picked;

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			// The path the app hands over arrives here; the test then writes a JPEG there as the
			// camera would.
			scanned = arg;
			android.os.Bundle b = new android.os.Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/1"));
			return b;
		}

		@Override
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			// A single row in the DATA column, so any query answers the picked path whatever the
			// uri.
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picked });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(android.net.Uri u) { return null; }
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	private void sendPreviewed() {
		HuDongShowImage preview = host.await(HuDongShowImage.class, 5000);
		run(2000, () -> preview.findViewById(R.id.btn_save_send) != null);
		AppHost.click(preview, R.id.btn_save_send);
	}

	@Test
	public void cameraPhotoAndGalleryPictureAreSent() throws Exception {
		// Registers Media under the media store authority so the app's calls and queries reach it.
		org.robolectric.Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		client("s001");
		say("t001", HI_TEACHER);
		ChatActivity chat = openChat(HI_TEACHER);
		// The first tap may only ask for permissions; after a run the second tap starts the
		// camera.
		more(chat, 2);
		run(2000, null);
		more(chat, 2);
		Intent capture = shadowOf(chat).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// Media.scanned holds the path the app named for the photo.
		Files.write(new File(Media.scanned).toPath(), jpeg());
		run(500, null);
		// RESULT_OK with no data makes the app read the file it named itself.
		shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
		sendPreviewed();
		Message m = received("\"IMG\"");
		// The first part's href is the object id the picture was stored under on the server.
		String objid = new MsgParse() {{ setBody(m.getBody()); }}.list().get(0).getHref();
		assertTrue(objid.endsWith(".jpg"));
		assertTrue(download(objid).length > 0);

		File pic = new File(Environment.getExternalStorageDirectory(), "gallery.jpg");
		Files.write(pic.toPath(), jpeg());
		Media.picked = pic.getPath();
		more(chat, 0);
		Intent pick = shadowOf(chat).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		run(500, null);
		// The uri's id does not matter: Media answers the picked path for any query.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
		sendPreviewed();
		// Waits for both picture messages, the photo and the gallery picture.
		run(10000, () -> got.stream().filter(x -> x.getBody().contains("\"IMG\"")).count() == 2);
		for (Message x : got)
			if (x.getBody().contains("\"IMG\"")) {
				String id = new MsgParse() {{ setBody(x.getBody()); }}.list().get(0).getHref();
				// Each sent picture must have a type 5 row whose stored object id matches and
				// whose status is 2.
				row(chat, v -> v.getMsgType() == 5 && id.equals(stored(v).getObjid()) && stored(v).getSendStatus() == 2);
			}
		assertEquals(2, got.stream().filter(x -> x.getBody().contains("\"IMG\"")).count());
	}

	/** A picture message as the app's sender writes it (with its length). */
	private static NrImage image(String id, byte[] data) {
		// Sets the length from the bytes, as the app's sender does.
		NrImage img = new NrImage(id);
		img.setLength(data.length);
		return img;
	}

	@Test
	public void receivedPictureDownloadsShowsFullScreenInAllPicturesAndSaves() throws Exception {
		client("s001");
		byte[] jpg = jpeg();
		String id = upload("p.jpg", jpg);
		say("t001", body(image(id, jpg)));
		ChatActivity chat = openChat("李小明");
		ChatMsgEntityVO pic = row(chat, v -> v.getMsgType() == 4 && id.equals(v.getObjid()));
		// Waits for the stored download state to reach 2, after which a local file path is set.
		run(10000, () -> stored(pic).getIsDownload() == 2);
		assertTrue(new File(stored(pic).getPath()).exists());
		View bubble = bubble(chat, pic);
		bubble.findViewById(R.id.iv_chatcontent).performClick();
		// The full-screen viewer opens on tap and is closed at once.
		host.await(com.android.controls.imageviews.ImageViewActivity.class, 5000).finish();
		run(1000, null);
		bubble.findViewById(R.id.iv_chatcontent).performLongClick();
		org.robolectric.shadows.ShadowAlertDialog menu = shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
		// The long-press menu's item 1 opens all pictures and item 2 saves; item 0 forwards, as
		// forwardToP001 uses it.
		menu.clickOnItem(1);
		Activity all = host.await(com.dortavo.yxx.android.hd.hh.chat.ChatAllImg.class, 5000);
		assertTrue(AppHost.describe(all), AppHost.describe(all).contains("1张"));
		all.finish();
		run(1000, null);
		bubble.findViewById(R.id.iv_chatcontent).performLongClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		run(1000, null);
		String saved = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		assertTrue(saved, saved.startsWith("图片已保存到"));
		// The toast ends with the saved file's path, which must exist.
		assertTrue(saved, new File(saved.substring("图片已保存到".length())).exists());
	}

	@Test
	public void fileIsSentWithReceiptAndReceivedFileDownloadsAndOpens() throws Exception {
		client("s001");
		say("t001", HI_TEACHER);
		ChatActivity chat = openChat(HI_TEACHER);
		File f = new File(Environment.getExternalStorageDirectory(), "作业.txt");
		Files.write(f.toPath(), "第一题".getBytes("UTF-8"));
		// The file chooser lists external storage only when it reports mounted.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		more(chat, 1);
		com.dortavo.yxx.android.hd.hh.chat.FileChooserActivity chooser = host.await(com.dortavo.yxx.android.hd.hh.chat.FileChooserActivity.class, 5000);
		ListView files = (ListView) chooser.findViewById(R.id.lvFileChooser);
		// Taps whichever row shows the file's name.
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			if (describe(files.getAdapter().getView(i, null, files)).contains("作业.txt"))
				files.performItemClick(null, i, i);
		AppHost.click(chooser, R.id.btn_chooseFile_sendfile);
		Message m = received("作业.txt");
		String objid = new MsgParse() {{ setBody(m.getBody()); }}.list().get(0).getHref();
		assertTrue(objid, objid.endsWith(".txt"));
		assertEquals("第一题", new String(download(objid), "UTF-8"));
		// A receipt as the receiving side sends it back; the chat shows it as a type 11 row.
		NrSysFile hz = new NrSysFile();
		hz.setJsz("t001");
		hz.setText("文件 \"作业.txt\"已被接收");
		say("t001", body(hz));
		row(chat, v -> v.getMsgType() == 11 && v.getDesc().contains("已被接收"));

		String id = upload("答案.txt", "答案是42".getBytes("UTF-8"));
		NrFile nf = new NrFile(id);
		// Eleven is the UTF-8 byte count of the content: three CJK characters at 3 bytes each plus
		// "42", so 9 + 2 = 11.
		nf.setDesc("答案.txt (11B)");
		nf.setLength(11);
		say("t001", body(nf));
		ChatMsgEntityVO in = row(chat, v -> v.getMsgType() == 7 && id.equals(v.getObjid()));
		View b = bubble(chat, in);
		b.findViewById(R.id.btn_download).performClick();
		run(10000, () -> stored(in).getIsDownload() == 2);
		assertEquals("答案是42", new String(Files.readAllBytes(new File(stored(in).getPath()).toPath()), "UTF-8"));
		// Downloading makes the app send its own receipt to the other side.
		assertTrue(received("SYSFILE").getBody().contains("已被接收"));
		bubble(chat, in).findViewById(R.id.rl_center_content).performClick();
		// Tapping the downloaded file starts a VIEW activity for it.
		Intent open = shadowOf(chat).peekNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
	}

	@Test
	public void earlierHistoryLoadsFromTheServerAfterTheLocalPages() throws Exception {
		// 60 messages the app never received: exchanged while another session of t001 was online
		XMPPTCPConnection t = client("t001");
		client("s001");
		// Connections keep their opening order, so index 1 is s001 and t001 is the other side
		// here.
		XMPPTCPConnection s = clients.get(1);
		for (int i = 1; i <= 60; i++) {
			s.sendStanza(s.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom("yxx_t001@yxx.local"))
					.ofType(Message.Type.chat).setBody("旧" + i + RUN).build());
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		// t001's client leaves before the app signs in, so the app gets these messages only from
		// the server's archive.
		t.disconnect();
		ChatActivity chat = openChat("李小明");
		run(10000, () -> rows(chat).stream().anyMatch(v -> ("旧60" + RUN).equals(v.getDesc())));
		// Only the latest page shows first; the oldest message is not yet loaded.
		assertTrue(rows(chat).stream().noneMatch(v -> ("旧1" + RUN).equals(v.getDesc())));
		// each pull brings an earlier page (none is local: they come from the server), none twice
		for (int pulls = 0; pulls < 5 && old(chat) < 60; pulls++) {
			long before = old(chat);
			pullDown((PullToRefreshListView) chat.findViewById(R.id.listview));
			assertTrue(run(10000, () -> old(chat) > before));
		}
		assertEquals(60, old(chat));
		// Sixty distinct texts show that no page arrived twice.
		assertEquals(60, rows(chat).stream().filter(v -> v.getDesc().startsWith("旧") && v.getDesc().endsWith(RUN)).map(v -> v.getDesc()).distinct().count());
	}

	/**
	 * Counts this run's old rows, duplicates included, unlike the distinct count above.
	 */
	private static long old(ChatActivity chat) {
		return rows(chat).stream().filter(v -> v.getDesc().startsWith("旧") && v.getDesc().endsWith(RUN)).count();
	}

	@Test
	public void failedTextIsResentWhenTheLinkIsBack() throws Exception {
		client("s001");
		say("t001", HI_TEACHER);
		ChatActivity chat = openChat(HI_TEACHER);
		com.dortavo.jsxx.imc.android.IMService svc = host.service(com.dortavo.jsxx.imc.android.IMService.class);
		// Binds to the service directly to reach its IM interface.
		com.dortavo.jsxx.imc.android.IM im = com.dortavo.jsxx.imc.android.IM.Stub.asInterface(svc.onBind(new Intent()));
		// With the link down, the next send is stored with status 1 and its bubble shows the
		// resend button.
		im.disconnect();
		type(chat, GOT_IT);
		ChatMsgEntityVO failed = row(chat, v -> v.getMsgType() == 1 && stored(v).getSendStatus() == 1);
		assertEquals(View.VISIBLE, bubble(chat, failed).findViewById(R.id.btn_resend).getVisibility());
		// Waits for the service to log in again; an exception counts as not yet.
		run(15000, () -> { try { return im.isLogined(); } catch (Exception e) { return false; } });
		bubble(chat, failed).findViewById(R.id.btn_resend).performClick();
		// The tap sets the stored status to 7 at once; it becomes 2 after the message reaches the
		// other side.
		assertEquals(7, stored(failed).getSendStatus());
		received(GOT_IT);
		run(5000, () -> stored(failed).getSendStatus() == 2);
		assertEquals(2, stored(failed).getSendStatus());

		// typed while the service is not bound: failed (not shown as sent), the service is bound again
		field("com.dortavo.jsxx.imc.android.IMManager.im").set(null, null);
		type(chat, HI_XM);
		ChatMsgEntityVO unbound = row(chat, v -> v.getMsgType() == 1 && HI_XM.equals(v.getDesc()) && stored(v).getSendStatus() == 1);
		// Waits until IMManager reports a login again before resending.
		assertTrue(run(15000, com.dortavo.jsxx.imc.android.IMManager::isLogin));
		bubble(chat, unbound).findViewById(R.id.btn_resend).performClick();
		received(HI_XM);
	}

	@Test
	public void emoticonIsPickedFromThePanelSentAndShownAsPicture() throws Exception {
		client("s001");
		say("t001", HI_TEACHER);
		ChatActivity chat = openChat(HI_TEACHER);
		AppHost.click(chat, R.id.iv_chat_biaoqing);
		run(1000, null);
		// The first grid page of the emoticon pager.
		android.widget.GridView page = (android.widget.GridView) ((android.support.v4.view.ViewPager) chat.findViewById(R.id.viewpager)).getChildAt(0);
		page.getAdapter().getView(0, null, page).findViewById(R.id.tv_image).performClick();
		android.text.Editable typed = ((android.widget.EditText) chat.findViewById(R.id.et_sendmessage)).getText();
		String code = typed.toString();
		// The emoticon goes into the input as a bracketed code, with one image span over it.
		assertTrue(code, code.startsWith("[") && code.endsWith("]"));
		assertEquals(1, typed.getSpans(0, typed.length(), android.text.style.ImageSpan.class).length);
		AppHost.click(chat, R.id.iv_chat_biaoqing); // closing the panel keeps the send button for the typed text
		AppHost.click(chat, R.id.btn_send);
		// The sent body carries the code text.
		assertTrue(received(code).getBody().contains(code));
		ChatMsgEntityVO mine = row(chat, v -> v.getMsgType() == 1 && code.equals(v.getDesc()));
		CharSequence shown = ((android.widget.TextView) bubble(chat, mine).findViewById(R.id.tv_chatcontent)).getText();
		// The bubble turns the code back into a single picture.
		assertEquals(1, ((android.text.Spanned) shown).getSpans(0, shown.length(), android.text.style.ImageSpan.class).length);
	}

	@Test
	public void textIsCopiedFromItsBubble() throws Exception {
		client("s001");
		say("t001", HI_TEACHER);
		ChatActivity chat = openChat(HI_TEACHER);
		ChatMsgEntityVO in = row(chat, v -> HI_TEACHER.equals(v.getDesc()));
		bubble(chat, in).findViewById(R.id.tv_chatcontent).performLongClick();
		android.widget.PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		((android.widget.Button) popup.getContentView()).performClick();
		android.content.ClipboardManager cm = (android.content.ClipboardManager) host.app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals(HI_TEACHER, cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void atPicksAGroupMemberAndSendsTheirId() throws Exception {
		client("s001");
		room = MultiUserChatManager.getInstanceFor(other).getMultiUserChat(JidCreate.entityBareFrom("yxx_q1@conference.yxx.local"));
		room.join(Resourcepart.from("yxx_s001"));
		room.sendMessage(HI_ALL);
		ChatActivity chat = openChat(HI_ALL);
		android.widget.EditText et = (android.widget.EditText) chat.findViewById(R.id.et_sendmessage);
		// Typing "@" in a group chat opens the member picker.
		et.getText().append("@");
		Activity picker = host.await(com.dortavo.yxx.android.hd.hh.chat.v2.item.at.AtQunMemberActivity.class, 5000);
		ListView members = (ListView) picker.findViewById(R.id.lv_qun_member);
		run(5000, () -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
		for (int i = 0; i < members.getAdapter().getCount(); i++)
			if (describe(members.getAdapter().getView(i, null, members)).contains("李爸爸"))
				members.performItemClick(null, i, i);
		run(3000, () -> et.getText().toString().contains("@李爸爸"));
		et.getText().append("明天开会");
		AppHost.click(chat, R.id.btn_send);
		Message m = received("明天开会");
		MsgParse mp = new MsgParse();
		mp.setBody(m.getBody());
		// The first part is an @ part whose id isMe accepts and whose href is the picked member's
		// id.
		assertTrue(m.getBody(), com.dortavo.jsxx.imc.msg.NrAt.isMe(mp.list().get(0).getId()));
		assertEquals("p001", mp.list().get(0).getHref());
	}

	@Test
	public void partnerIsCalledOrTexted() throws Exception {
		client("s001");
		say("t001", HI_TEACHER);
		ChatActivity chat = openChat(HI_TEACHER);
		AppHost.click(chat, R.id.phone_btn); // the first tap asks for the phone and SMS permissions
		run(2000, null);
		// The second tap shows the bottom menu fragment.
		AppHost.click(chat, R.id.phone_btn);
		run(1000, null);
		android.app.DialogFragment menu = (android.app.DialogFragment) chat.getFragmentManager().findFragmentByTag("BottomMenuFragment");
		clickText(menu.getView(), "拨打电话");
		Intent dial = shadowOf(chat).peekNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
		run(500, null);
		AppHost.click(chat, R.id.phone_btn);
		run(1000, null);
		menu = (android.app.DialogFragment) chat.getFragmentManager().findFragmentByTag("BottomMenuFragment");
		clickText(menu.getView(), "发送信息");
		Intent sms = shadowOf(chat).peekNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());
	}

	/**
	 * Clicks every TextView whose text matches, searching depth first; nothing happens when none
	 * matches.
	 */
	private static void clickText(View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()))
			v.performClick();
		else if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				clickText(((android.view.ViewGroup) v).getChildAt(i), text);
	}

	@Test
	public void personInfoOpensAndLeadsBackToTheChat() throws Exception {
		client("s001");
		say("t001", HI_TEACHER);
		ChatActivity chat = openChat(HI_TEACHER);
		AppHost.click(chat, R.id.right_btn);
		com.dortavo.yxx.android.hd.hh.chat.InfoPerson info = host.await(com.dortavo.yxx.android.hd.hh.chat.InfoPerson.class, 5000);
		assertTrue(AppHost.describe(info), AppHost.describe(info).contains("李小明"));
		AppHost.click(info, R.id.btn_person_send_message);
		// Sending from the info screen returns to the same chat instance, not a new one.
		assertTrue(host.await(ChatActivity.class, 5000) == chat);
	}

	/** Forwards a row through its menu (发送给好友) to the friend p001; answers the body p001 receives. */
	private String forwardToP001(ChatActivity chat, View bubble, String mark) throws Exception {
		// p001 is not the other side, so it collects its own bodies.
		XMPPTCPConnection p = client("p001");
		List<String> bodies = new CopyOnWriteArrayList<>();
		p.addAsyncStanzaListener(x -> bodies.add(((Message) x).getBody()), x -> x instanceof Message && ((Message) x).getBody() != null);
		bubble.performLongClick();
		// Item 0 of the long-press menu forwards.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		com.dortavo.yxx.android.hd.hh.chat.ChatForward fw = host.await(com.dortavo.yxx.android.hd.hh.chat.ChatForward.class, 5000);
		run(5000, () -> fw.getSupportFragmentManager().getFragments().size() > 0);
		com.dortavo.yxx.android.hd.lxr.v2.HuDongLianXiRenFragment contacts = (com.dortavo.yxx.android.hd.lxr.v2.HuDongLianXiRenFragment) fw
				.getSupportFragmentManager().getFragments().get(0);
		// Picks the friend through the contacts fragment, then confirms the dialog.
		contacts.clickChildGroupFriendItemView(com.dortavo.yxx.android.cache.IMFriendCache.cache.getFriend("p001"));
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ChatActivity to = host.await(ChatActivity.class, 5000);
		assertTrue(AppHost.describe(to).contains("李爸爸"));
		// The new chat is recorded so its presenter is unregistered after the test.
		chats.add(to);
		run(15000, () -> bodies.stream().anyMatch(b -> b.contains(mark)));
		return bodies.stream().filter(b -> b.contains(mark)).findFirst().orElseThrow(() -> new AssertionError("not forwarded"));
	}

	@Test
	public void receivedPictureIsForwardedToAnotherFriend() throws Exception {
		client("s001");
		byte[] jpg = jpeg();
		String id = upload("p.jpg", jpg);
		say("t001", body(image(id, jpg)));
		ChatActivity chat = openChat("李小明");
		ChatMsgEntityVO pic = row(chat, v -> v.getMsgType() == 4 && id.equals(v.getObjid()));
		run(10000, () -> stored(pic).getIsDownload() == 2);
		// The picture bubble's view is forwarded; the body p001 receives names an object id that
		// downloads.
		String body = forwardToP001(chat, bubble(chat, pic).findViewById(R.id.iv_chatcontent), "\"IMG\"");
		String fid = new MsgParse() {{ setBody(body); }}.list().get(0).getHref();
		assertTrue(download(fid).length > 0);
	}

	@Test
	public void receivedFileIsForwardedToAnotherFriend() throws Exception {
		client("s001");
		String id = upload("通知.txt", "明天放假".getBytes("UTF-8"));
		NrFile nf = new NrFile(id);
		nf.setDesc("通知.txt (12B)");
		nf.setLength(12);
		say("t001", body(nf));
		ChatActivity chat = openChat("李小明");
		ChatMsgEntityVO in = row(chat, v -> v.getMsgType() == 7 && id.equals(v.getObjid()));
		bubble(chat, in).findViewById(R.id.btn_download).performClick();
		run(10000, () -> stored(in).getIsDownload() == 2);
		String body = forwardToP001(chat, bubble(chat, in).findViewById(R.id.rl_center_content), "\"FILE\"");
		assertTrue(body, body.contains("通知.txt"));
		String fid = new MsgParse() {{ setBody(body); }}.list().get(0).getHref();
		assertEquals("明天放假", new String(download(fid), "UTF-8"));
	}

	/** Holds the talk button for the given time (the microphone's recording written where the app records). */
	private void holdToTalk(ChatActivity chat, long millis) throws Exception {
		// Presses 5 px inside the talk button's window position, so the touch lands on the button.
		View b = chat.findViewById(R.id.btn_rcd);
		int[] at = new int[2];
		b.getLocationInWindow(at);
		long t = android.os.SystemClock.uptimeMillis();
		chat.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		Object presenter = field(ChatActivity.class.getName() + ".mPresenter").get(chat);
		String name = (String) field(ChatPresenter.class.getName() + ".mVoiceFileName").get(presenter);
		// The file must exist before the release, since the presenter sends what it finds under
		// the name it chose.
		Files.write(new File(ChatPresenter.getVoiceFileDir(), name).toPath(), "#!AMR\n voice".getBytes("UTF-8"));
		Thread.sleep(millis);
		chat.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
	}

	@Test
	public void voiceIsRecordedAndSentButTooShortIsRefused() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		client("s001");
		say("t001", HI_TEACHER);
		ChatActivity chat = openChat(HI_TEACHER);
		AppHost.click(chat, R.id.ivPopUp);
		long t = android.os.SystemClock.uptimeMillis();
		chat.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0)); // asks for the microphone
		run(2000, null);
		// Held 100 ms, the recording is refused with a toast.
		holdToTalk(chat, 100);
		run(500, null);
		assertEquals("录音时间太短", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Held 1300 ms, the sound part is sent with s equal to 1.
		holdToTalk(chat, 1300);
		Message m = received("\"SND\"");
		com.dortavo.jsxx.imc.msg.NrObject snd = new MsgParse() {{ setBody(m.getBody()); }}.list().get(0);
		assertEquals(Integer.valueOf(1), snd.getInt("s"));
		assertTrue(new String(download(snd.getHref()), "UTF-8").startsWith("#!AMR"));
	}

	@Test
	public void receivedVoiceIsDownloadedAndPlays() throws Exception {
		client("s001");
		String id = upload("v.amr", "#!AMR\n voice".getBytes("UTF-8"));
		com.dortavo.jsxx.imc.msg.NrSound snd = new com.dortavo.jsxx.imc.msg.NrSound(id);
		// The size appears in the bubble, which the "2" check below looks for.
		snd.setSize(2);
		say("t001", body(snd));
		ChatActivity chat = openChat("李小明");
		ChatMsgEntityVO voice = row(chat, v -> v.getMsgType() == 2 && id.equals(v.getObjid()));
		// Building the bubble once starts the download the next wait looks for.
		bubble(chat, voice);
		run(10000, () -> stored(voice).getPath() != null && new File(stored(voice).getPath()).exists());
		String path = stored(voice).getPath();
		assertTrue(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8").startsWith("#!AMR"));
		// ShadowMediaPlayer needs media info registered for the path before it can prepare and
		// play it.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
		View b = bubble(chat, voice);
		assertTrue(describe(b), describe(b).contains("2"));
		b.findViewById(R.id.tv_chatcontent).performClick();
		// The player is a static field of the voice item presenter.
		android.media.MediaPlayer player = (android.media.MediaPlayer) field(
				com.dortavo.yxx.android.hd.hh.chat.v2.item.voice.VoiceItemViewPresenter.class.getName() + ".sMediaPlayer").get(null);
		assertTrue(player.isPlaying());
	}
}
