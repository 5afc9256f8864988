package stub;

import eb.service.multipart.DownloadClient;

/**
 * The chat file store (MessageObjectService): create names an object (its id keeps the file's
 * extension and is a safe file name), upload stores the bytes, download returns them to any
 * signed-in user. Stored objects are also served at /yxx/files/&lt;id&gt; and /yxx/public/ckeShow.do?id=.
 */
public class FileService extends Handler
{
	public FileService(State st)
	{
		super(st);
	}

	public String create(String objectName, int contentLength) throws Exception
	{
		me();
		String ext = "";
		int dot = objectName == null ? -1 : objectName.lastIndexOf('.');
		if (dot >= 0)
			ext = objectName.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "").toLowerCase();
		State.Obj o = new State.Obj();
		o.id = st.newId("obj") + (ext.isEmpty() ? "" : "." + ext);
		o.name = objectName;
		st.objects.put(o.id, o);
		return o.id;
	}

	/** The UploadClient's file arrives as its bytes. */
	public void upload(String fileId, byte[] data) throws Exception
	{
		me();
		State.Obj o = st.objects.get(fileId);
		if (o == null)
			throw refuse("文件不存在: " + fileId);
		o.data = data == null ? new byte[0] : data;
		o.finished = true;
	}

	/** Answers the stored name and the bytes, which the client proxy writes to the DownloadClient's file under that name. */
	public Object[] download(String fileId, DownloadClient client) throws Exception
	{
		me();
		State.Obj o = st.objects.get(fileId);
		if (o == null)
			throw refuse("文件不存在: " + fileId);
		if (!o.finished)
			throw refuse("文件还没有上传完成");
		return new Object[] { o.name, o.data };
	}

	public boolean isUploadFinish(String fileId) throws Exception
	{
		me();
		State.Obj o = st.objects.get(fileId);
		return o == null || o.finished;
	}
}
