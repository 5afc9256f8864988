package eb.service.multipart;

import eb.service.Service;

/**
 * A service with calls that send a file ({@link UploadClient} argument).
 */
public interface MultipartRequest extends Service
{
}
