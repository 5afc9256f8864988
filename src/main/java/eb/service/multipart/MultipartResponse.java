package eb.service.multipart;

import eb.service.Service;

/**
 * A service with calls that receive a file ({@link DownloadClient} argument).
 */
public interface MultipartResponse extends Service
{
}
