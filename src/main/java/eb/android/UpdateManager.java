/*
 * Checks for a newer app version and offers or forces its download. A ProgressExecutor fetches a
 * version XML, and `parse` reads the attributes of that XML's root element. `doResult` compares
 * the parsed versionCode with the installed one and decides whether the update is forced. A forced
 * update on Wi-Fi downloads at once; otherwise a confirm dialog or a MyDialog asks the user first.
 * When the download completes, the activity is finished and the process exits. The optional
 * notUpdateAction runs whenever no update download is started.
 */
package eb.android;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import eb.android.view.MyDialog;
import eb.client.ParamProviderFactory;
import eb.http.HttpClientManager;
import eb.io.FileUtils;
import eb.pub.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 通用android软件版本更新
 * 
 */

public class UpdateManager {
	private static final String TAG = "UpdateManager";
	/**
	 * Static, and every constructor overwrites it, so every instance and static helper uses the
	 * most recently passed activity.
	 */
	private static Activity context;
	private String xmlName;
	/**
	 * Decides whether notUpdateAction runs at the end of `doResult`; it is cleared only once a
	 * newer version is found.
	 */
	private boolean notUpdate;

	public UpdateManager(Activity context, String xmlName) {
		UpdateManager.context = context;
		this.xmlName = xmlName;
	}

	public UpdateManager(Activity context) {
		this(context, null);
	}

	/**
	 * 检查软件是否有更新版本
	 * 
	 * @param notUpdateAction
	 *            如果没有更新，需要处理的时候，进行回调
	 */
	public void checkUpdate(final DialogAction notUpdateAction, final int resID) {

		final String packageName = context.getPackageName();

		ProgressExecutor<byte[]> exec = new ProgressExecutor<byte[]>(null, resID) {

			@Override
			public byte[] execute() throws Exception {
				// Without an explicit name, the package name plus ".xml" is used; package a.b
				// fetches "a.b.xml".
				return getUpdateXml(xmlName == null ? packageName + ".xml" : xmlName);
			}

			public void doException(Exception ex) {
				Log.d(TAG, "检查更新发生异常", ex);
				// 检查更新失败时，也回调
				if (notUpdateAction != null) {
					Log.i("TAG", "检查更新发生异常");
					notUpdateAction.action();
				}
			}

			public void doResult(byte[] o) {
				// A null download or a parse exception leaves this true, so the final callback
				// still fires.
				notUpdate = true;
				try {
					if (o != null) {// 有下载内容

						PackageInfo pi = UpdateManager.context.getPackageManager().getPackageInfo(packageName, 0);
						final UpdateXml xml = parse(o);

						// Installed 12 and XML 15 takes the update path, while installed 15 and
						// XML 15 does not.
						if (pi.versionCode < xml.versionCode) {
							// 如果有更新的时候，不回调
							notUpdate = false;
							boolean fu = false;
							if (xml.forceUpdateAll) {
								fu = true;
							} else if (xml.forceUpdateVers != null) {
								// With "10,12" and installed 12, the update is forced; non-numeric
								// entries are skipped by the empty catch.
								String[] vers = xml.forceUpdateVers.split(",");
								for (String v : vers) {
									try {
										if (pi.versionCode == Integer.parseInt(v)) {
											fu = true;
											break;
										}
									} catch (Exception e) {
									}
								}
							}

							// A forced update off Wi-Fi falls to the confirm dialog; a non-forced
							// update shows MyDialog with both version names.
							if (fu && AndroidUtils.isWifiNetwork(UpdateManager.context)) {
								// 强制更新&&是wifi网络，直接下载
								downloadApk(xml, resID);
							} else {
								// 否则弹出确认框
								DialogAction okAction = new DialogAction() {
									public boolean action() {
										try {
											downloadApk(xml, resID);
										} catch (Exception e) {
											Log.d(TAG, "下载失败", e);
											DialogUtils.showLongToast(UpdateManager.context, "下载失败:" + e);
										}
										return true;
									}
								};

								DialogAction cancelAction = new DialogAction() {
									public boolean action() {
										try {
											// 如果没有更新的时候，也回调
											if (notUpdateAction != null)
												notUpdateAction.action();
										} catch (Exception e) {
											Log.d(TAG, "下载失败", e);
											DialogUtils.showLongToast(UpdateManager.context, "下载失败:" + e);
										}
										return true;
									}
								};

								if (fu) {// 强制更新，但是不是Wifi
									DialogUtils.showConfirmDialog(UpdateManager.context, "版本需更新", "您使用的版本需更新才可正常使用，但当前不是Wifi连接，确定现在更新吗？", okAction, cancelAction);
								} else {
									StringBuilder sb = new StringBuilder();
									sb.append("当前版本是: ").append(pi.versionName).append("\r\n");
									sb.append("最新版本是: ").append(xml.versionName).append("\r\n");
									sb.append("确定要现在就更新吗?");

									final MyDialog localMyDialog = new MyDialog(UpdateManager.context);
									localMyDialog.setType(MyDialog.SURE_TYPE);
									localMyDialog.setTitle("提示");
									localMyDialog.setMessage(sb.toString());
									localMyDialog.setNoOnclickListener("下次再说", new MyDialog.onNoOnclickListener() {
										@Override
										public void onNoClick() {
											try {
												// 如果没有更新的时候，也回调
												if (notUpdateAction != null)
													notUpdateAction.action();
											} catch (Exception e) {
												Log.d(TAG, "下载失败", e);
												DialogUtils.showLongToast(UpdateManager.context, "下载失败:" + e);
											}
											localMyDialog.dismiss();
										}
									});
									localMyDialog.setYesOnclickListener("立即更新", new MyDialog.onYesOnclickListener() {
										@Override
										public void onYesClick() {
											try {
												downloadApk(xml, resID);
											} catch (Exception e) {
												Log.d(TAG, "下载失败", e);
												DialogUtils.showLongToast(UpdateManager.context, "下载失败:" + e);
											}
											localMyDialog.dismiss();
										}
									});
									localMyDialog.show();
								}
							}

						}
					}
				} catch (Exception e) {
					// If `downloadApk` throws on the direct path, notUpdate is already false, so
					// the callback below is skipped.
					Log.d(TAG, "检查更新", e);
				}
				// 如果没有更新的时候，进行回调
				if (notUpdate && notUpdateAction != null)
					notUpdateAction.action();

			};
		};
		exec.start();
	}

	/**
	 * 检查软件是否有更新版本，不做回调处理
	 */
	public void checkUpdate(int resID) {
		checkUpdate(null, resID);
	}

	/**
	 * 下载apk
	 * 
	 * @throws Exception
	 */
	private void downloadApk(String url, String tmpPath, int resID) throws Exception {
		// After the download, the process kill is reported to MobclickAgent, the activity finishes
		// and `System.exit` ends the process, so no code after an update completes runs.
		DownloadExecutor exec = new DownloadExecutor(context, url, tmpPath, resID) {
			// 下载完成
			public void doResult(Void t) {
				super.doResult(t);
				MobclickAgent.onKillProcess(UpdateManager.context);
				// 结束程序
				UpdateManager.context.finish();
				System.exit(0);
			};
		};
		exec.setDialogTitle("正在下载更新包，请稍候...");
		exec.start();
	}

	private void downloadApk(UpdateXml xml, int resID) throws Exception {

		// 下载文件
		String tmpPath = getTmpApkPath(xml.apk != null ? xml.apk : xml.url);
		// Source order: the configured update-APK URL, then the XML's non-empty url, then the app
		// URL plus "/" plus apk.
		String url = ParamProviderFactory.getParamProvider().getUpdateApkURL();
		if (Utils.isEmpty(url)) {
			if (xml.url != null && !"".equals(xml.url))
				url = xml.url;
			else
				url = ParamProviderFactory.getParamProvider().getAppURL() + "/" + xml.apk;
		}
		downloadApk(url, tmpPath, resID);
	}

	/**
	 * 静态方法::: 检查更新版本
	 */
	public static void check(Activity con, int resID) {
		check(con, null, resID);
	}

	/**
	 * 静态方法::: 检查更新版本
	 * 
	 * @param notUpdateAction
	 *            如果没有更新，需要处理的时候，进行回调
	 */
	public static void check(Activity con, DialogAction notUpdateAction, int resID) {
		UpdateManager um = new UpdateManager(con);
		um.checkUpdate(notUpdateAction, resID);
	}

	private static String getTmpApkPath(String apk) {
		StringBuilder sb = new StringBuilder();
		sb.append(AndroidUtils.getTempDir());
		sb.append(File.separator).append("apks");
		String dir = sb.toString();
		FileUtils.makeDir(dir);
		// Produces <temp>/apks/<hash>.apk; a negative hashCode puts a minus sign in the name.
		sb.append(File.separator).append(apk.hashCode()).append(".apk");
		return sb.toString();
	}

	private static byte[] getUpdateXml(String xmlName) {
		// 获取更新url地址
		String url = ParamProviderFactory.getParamProvider().getUpdateVersionURL();
		if (Utils.isEmpty(url))
			url = ParamProviderFactory.getParamProvider().getAppURL() + "/" + xmlName;
		try {
			byte[] b = HttpClientManager.getInstance().getHttpClient().getUrlFile(url);
			return b;
		} catch (Exception e1) {
			Log.d(TAG, "下载Xml异常", e1);
			// 使用JDK的URLConnection 下载再试一次
			try {
				URL u = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				try {
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == 200) {
						InputStream inputStream = conn.getInputStream();
						try {
							// At most 1 MiB is read, so longer content is cut off.
							byte[] b = new byte[1024 * 1024];
							// 读取直到缓冲区满或流结束
							int off = 0;
							int n;
							while (off < b.length && (n = inputStream.read(b, off, b.length - off)) != -1) {
								off += n;
							}
							byte[] bt = { 0 };
							// Decodes with the default charset and strips NUL characters, which
							// removes the unused zero-filled tail of the buffer before parsing.
							return new String(b).replaceAll(new String(bt), "").getBytes();
						} finally {
							inputStream.close();
						}
					}
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				// A failed retry also ends in null, which `doResult` treats as no update.
				e.printStackTrace();
			}
		}
		return null;
	}

	private static byte[] getAssetsUpdateXml(String xmlName) {
		try {
			// Open the file and read the whole thing.
			InputStream is = context.getAssets().open("url.xml");
			int size = is.available();

			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			return buffer;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only attributes of the root element are read; child elements are ignored.
	 */
	private static UpdateXml parse(byte[] datas) throws Exception {
		/* 获取xml文件内容 */
		ByteArrayInputStream bis = new ByteArrayInputStream(datas);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE，防止外部实体注入；解析器不支持该特性时忽略
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(bis);
		Element root = document.getDocumentElement();
		NamedNodeMap nm = root.getAttributes();
		UpdateXml xml = new UpdateXml();
		String ver = getItemString(nm, "versionCode");
		// A missing versionCode becomes 0, so it is never newer than the installed version;
		// non-numeric text throws NumberFormatException, which `doResult` catches.
		xml.versionCode = ver == null ? 0 : Integer.parseInt(ver);
		xml.versionName = getItemString(nm, "versionName");
		// Only the text "true", in any letter case, counts; an absent attribute means not forced.
		xml.forceUpdateAll = "true".equalsIgnoreCase(getItemString(nm, "forceUpdateAll"));
		xml.forceUpdateVers = getItemString(nm, "forceUpdateVers");
		xml.apk = getItemString(nm, "apk");
		xml.url = getItemString(nm, "url");
		xml.msg = getItemString(nm, "msg");
		return xml;
	}

	/**
	 * Returns null when the attribute is absent, which each field in `parse` treats as unset.
	 */
	private static String getItemString(NamedNodeMap nm, String key) {
		Node node = nm.getNamedItem(key);
		return node == null ? null : node.getNodeValue();
	}

	private static class UpdateXml {
		int versionCode;
		String versionName;
		String url;
		String msg;
		String apk;
		boolean forceUpdateAll; // 强制更新所有版本
		String forceUpdateVers; // 强制更新指定版本的apk,使用,进行分割版本号
	}
}
