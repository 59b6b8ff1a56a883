/*
 * Wraps HttpAccess for GET requests and file downloads, relaying results through CallbackHandler.
 * The constructor builds one WLANControlParam from the context and an HttpAccess around it.
 * request and download reset that param, then start the transfer with the internal adapters. The
 * adapters forward results to callback and download progress to progressHandler.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;

public class HttpGet
{
	private HttpAccess access;
	private Context context = null;
	private WLANControl.WLANControlParam param;
	private CallbackHandler callback;
	private final ProgressHandler progressHandler;

	/**
	 * Progress is forwarded only for download(), since request() registers no progress handler. Both
	 * adapters drop events while context is null.
	 */
	private final HttpAccess.ProgressHandler internalProgress = new HttpAccess.ProgressHandler()
	{
		@Override
		public void onProgress(Integer progress)
		{
			if (context == null)
			{
				return;
			}
			if (progressHandler != null)
			{
				progressHandler.onProgress(progress);
			}
		}
	};

	private HttpAccess.CallbackHandler internalCallback = new HttpAccess.CallbackHandler()
	{
		@Override
		public void handle(WLANControl.WLANControlParam info)
		{
			if (context == null)
			{
				return;
			}
			// callback is called without a null check, so a non-null callback is required whenever
			// a request can finish.
			callback.onResult(info);
		}
	};

	public interface CallbackHandler
	{
		void onResult(WLANControl.WLANControlParam param);
	}

	interface ProgressHandler
	{
		void onProgress(Integer progress);
	}

	// --- コンストラクタ ---

	public HttpGet(Context context, CallbackHandler callback)
	{
		this(context, callback, null);
	}

	public HttpGet(Context context, CallbackHandler callback, ProgressHandler progressHandler)
	{
		this.context = context;

		// The same param object backs every request made through this instance.
		param = new WLANControl.WLANControlParam(context);
		access = new HttpAccess(param);

		this.callback = callback;
		this.progressHandler = progressHandler;
	}

	// --- アクセサメソッド ---

	public void cancel(boolean silent)
	{
		access.cancel(silent);
	}

	// --- パブリックメソッド ---

	public void request(String url)
	{
		// Resetting first keeps the previous request's data in the shared param from mixing with
		// this one.
		param.reset();
		access.get(url, internalCallback);
	}

	public void download(String url, String downloadPath)
	{
		param.reset();
		access.download(url, downloadPath, internalCallback, internalProgress);
	}

}
