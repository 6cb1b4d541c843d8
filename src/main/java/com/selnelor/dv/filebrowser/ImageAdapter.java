/*
 * Turns a list of file entries into square thumbnail tiles built in code, and fetches each entry's
 * .THM thumbnail over HTTP into a local file on a background task, after which ImageLoader decodes
 * it into the tile. getView only sets text, visibility and tags on a tile, and loading starts
 * separately through startTask. The list is read under HiDefine.mFileListLock, and setFileList
 * cancels pending downloads before swapping it. Running tasks register in taskCollection so that
 * cancelAllTasks can stop them and clear the loader's pending decode data.
 */
package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelor.dv.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.GetLocalPath;
import com.selnelor.dv.biz.HiDefine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageAdapter extends ArrayAdapter<HiDefine.PathConnection> {
	private static final String TAG = "ImageAdapter";
	/**
	 * getCount, getItemId and getView read this field rather than the list given to the superclass
	 * constructor, so setFileList changes what the grid shows.
	 */
	private List<HiDefine.PathConnection> mPathConList = null;
	private ImageLoader imgLoader;
	/**
	 * A size in dp, scaled by screen density in addImage; at density 2.0 each tile is 170 px
	 * square.
	 */
	private static final int IMAGE_WIDTH_HEIGHT = 85;
	private static final int TIME_TEXT_SIZE = 7;
	private static final int SELECT_X_POS = 2;
	private static final int SELECT_Y_POS = 2;
	private DisplayMetrics mDispalyMetrix = new DisplayMetrics();
	private Context mContext;
	private GetLocalPath mGetLocalPath;
	/**
	 * Tasks add themselves in their constructor and remove themselves in onPostExecute.
	 */
	private Set<LoadImageTask> taskCollection = null;
	/**
	 * When true, getView blanks each tile beyond position 0 and drops that entry's cached bitmap.
	 */
	private boolean bClearShow = true;

	public ImageAdapter(Context context, int rsId,
			List<HiDefine.PathConnection> objsConnectPath) {
		super(context, rsId, objsConnectPath);

		mPathConList = objsConnectPath;
		mDispalyMetrix = context.getResources().getDisplayMetrics();

		mContext = context;

		imgLoader = new ImageLoader();

		mGetLocalPath = new GetLocalPath(context);

		taskCollection = new HashSet<LoadImageTask>();

	}

	public void setFileList(List<HiDefine.PathConnection> objsConnectPath) {
		// Cancelling first stops downloads that belong to the old list before it is replaced.
		cancelAllTasks();
		synchronized (HiDefine.mFileListLock) {
			mPathConList = objsConnectPath;
		}
	}

	public void release() {
		imgLoader.release();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vShowLayout = convertView;
		if (null == vShowLayout) {
			vShowLayout = addImage();
		}
		HiDefine.PathConnection pathCon = null;

		synchronized (HiDefine.mFileListLock) {
			// A position past the end, for example after the list shrank, returns the tile without
			// filling it.
			if ((null == mPathConList) || (mPathConList.size() <= position)) {
				return vShowLayout;
			}

			pathCon = mPathConList.get(position);
		}
		// These IDs are set in addImage: 1 time text, 2 select icon, 3 image, 4 mask, 5 play icon.
		TextView tv_Vp = (TextView) vShowLayout.findViewById(1);
		View iv_pr = (View) vShowLayout.findViewById(5);
		View iv_sl = (View) vShowLayout.findViewById(2);
		View iv_ml = (View) vShowLayout.findViewById(4);
		HiImageView imgView = (HiImageView) vShowLayout.findViewById(3);
		String strWholePath = pathCon.strPath;
		// Replaces the last four characters with ".THM", so "DCIM/A001.MOV" becomes
		// "DCIM/A001.THM"; a path shorter than four characters makes substring throw.
		String strWifiPath = strWholePath.substring(0, strWholePath.length()
				- ".THM".length())
				+ ".THM";
		imgView.setTag(R.string.image_url,
				mGetLocalPath.getImagePath(strWifiPath));

		if (bClearShow) {
			// Position 0 keeps its current bitmap and text even when clearing is on.
			if (position > 0) {
				imgView.setImageBitmap(null);
				imgLoader.removeBitmapMemoryCache(pathCon.strPath);
				tv_Vp.setText("");
			}
		}

		// The match is case-sensitive, so only ".JPG" hides the time text and play icon, and any
		// other name is shown as a video.
		if (pathCon.strPath.endsWith(".JPG")) {
			tv_Vp.setVisibility(View.GONE);
			iv_pr.setVisibility(View.GONE);
		} else {
			tv_Vp.setVisibility(View.VISIBLE);
			iv_pr.setVisibility(View.VISIBLE);
		}

		if (pathCon.bSelect) {
			iv_sl.setVisibility(View.VISIBLE);
			iv_ml.setVisibility(View.VISIBLE);
		} else {
			iv_sl.setVisibility(View.GONE);
			iv_ml.setVisibility(View.GONE);
		}
		// Holds the entry's full path, not the .THM path stored in the image tag.
		vShowLayout.setTag(R.string.origin_file, pathCon.strPath);

		return vShowLayout;
	}

	@Override
	public int getCount() {
		return (null == mPathConList) ? 0 : mPathConList.size();
	}

	@Override
	public long getItemId(int position) {
		synchronized (HiDefine.mFileListLock) {
			// A null list or a position out of range gives ID 0.
			return (null != mPathConList) && (mPathConList.size() > position) ? mPathConList
					.get(position).nPathID : 0;
		}
	}

	private View addImage() {
		LinearLayout.LayoutParams vp_ImgeView = new LinearLayout.LayoutParams(
				(int) (IMAGE_WIDTH_HEIGHT * mDispalyMetrix.density),
				(int) (IMAGE_WIDTH_HEIGHT * mDispalyMetrix.density));
		HiImageView img = new HiImageView(getContext());
		ImageView iv_ml = new ImageView(getContext());
		img.setLayoutParams(vp_ImgeView);
		iv_ml.setLayoutParams(vp_ImgeView);
		img.setBackgroundResource(R.drawable.pic_default_img);
		iv_ml.setBackgroundResource(R.drawable.mask_layer);
		img.setPadding(1, 1, 1, 1);
		img.setScaleType(ImageView.ScaleType.FIT_XY);

		RelativeLayout vp_All = new RelativeLayout(getContext());
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				(int) (IMAGE_WIDTH_HEIGHT * mDispalyMetrix.density),
				(int) (IMAGE_WIDTH_HEIGHT * mDispalyMetrix.density));

		vp_All.setLayoutParams(param);

		img.setId(3);
		vp_All.addView(img);

		ImageView iv_Selected = new ImageView(getContext());
		RelativeLayout.LayoutParams param_iv_Selected = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		param_iv_Selected.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param_iv_Selected.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Density is truncated to an int before multiplying, so at density 1.5 the margin is 2 × 1
		// = 2 px.
		param_iv_Selected.topMargin = SELECT_X_POS
				* (int) mDispalyMetrix.density;
		param_iv_Selected.rightMargin = SELECT_Y_POS
				* (int) mDispalyMetrix.density;
		iv_Selected.setLayoutParams(param_iv_Selected);

		iv_Selected.setBackgroundResource(R.drawable.icon_select);

		// RelativeLayout draws children in the order they are added: image, mask, select icon,
		// play icon, then time text on top.
		iv_ml.setId(4);
		vp_All.addView(iv_ml);

		iv_Selected.setId(2);
		vp_All.addView(iv_Selected);

		ImageView iv_play = new ImageView(getContext());
		TextView tv_VideoPlayTime = new TextView(getContext());

		iv_play.setBackgroundResource(R.drawable.selector_play);

		RelativeLayout.LayoutParams vp_iv_play = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		vp_iv_play.addRule(RelativeLayout.CENTER_HORIZONTAL);
		vp_iv_play.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams vp_tv_VideoPlayTime = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		vp_tv_VideoPlayTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		vp_tv_VideoPlayTime.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		iv_play.setLayoutParams(vp_iv_play);
		tv_VideoPlayTime.setTextColor(mContext.getResources().getColor(
				R.color.button_text_color));
		tv_VideoPlayTime.setBackgroundResource(R.drawable.video_time_bg);
		tv_VideoPlayTime.setLayoutParams(vp_tv_VideoPlayTime);
		tv_VideoPlayTime.setTextSize((float) TIME_TEXT_SIZE);
		tv_VideoPlayTime.setGravity(Gravity.CENTER);
		tv_VideoPlayTime.setId(1);
		iv_play.setId(5);
		vp_All.addView(iv_play);
		vp_All.addView(tv_VideoPlayTime);

		return vp_All;
	}

	/**
	 * The task is created, and so registered, before the range check, and it is executed only if
	 * the position is still in range.
	 */
	public void startTask(View vLayout, int nPosition) {
		LoadImageTask task = new LoadImageTask(vLayout);
		try {
			synchronized (HiDefine.mFileListLock) {
				if ((null != mPathConList) && (mPathConList.size() > nPosition)) {
					task.execute(mPathConList.get(nPosition).strPath);
				}
			}

		} catch (IllegalStateException e) {
			// AsyncTask.execute throws IllegalStateException when a task has already run or is
			// running; here it is only logged.
			e.printStackTrace();
			Log.d(TAG, "IllegalStateException");
		}
	}

	/**
	 * 异步线程加载图片的类
	 */
	private class LoadImageTask extends AsyncTask<String, Void, Void> {
		private View mVShowlayout;
		/**
		 * A Handler built without a Looper binds to the thread that constructs the task, so
		 * decoding runs there rather than on the download thread; the message's path is not read,
		 * because decoding works from the layout.
		 */
		private Handler decodeImghan = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				imgLoader.decodeSampledBitmapFromResource(
						mContext.getResources(),
						(RelativeLayout) mVShowlayout);

			}
		};

		public LoadImageTask(View vLayout) {
			taskCollection.add(this);

			mVShowlayout = vLayout;
		}

		@Override
		protected Void doInBackground(String... params) {
			// The same .THM rewrite as in getView.
			downloadImage(params[0].substring(0, params[0].length()
					- ".THM".length())
					+ ".THM");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// AsyncTask calls onCancelled instead of this for cancelled tasks, so those tasks stay
			// in the set until cancelAllTasks clears it.
			taskCollection.remove(this);
		}

		private void downloadImage(String strFileUrl) {
			HttpURLConnection con = null;
			BufferedOutputStream bos = null;
			BufferedInputStream bis = null;
			String LocalFileName = null;
			File targetFile = null;

			// Without mounted external storage, nothing is downloaded or decoded.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.d(TAG, "has no sdcard");
				return;
			}

			LocalFileName = mGetLocalPath.getImagePath(strFileUrl);

			if (null == LocalFileName) {
				Log.d(TAG, "LocalFileName is null");
				return;
			}
			targetFile = new File(LocalFileName);

			// Downloads only when there is no local copy and the URL contains the device download
			// path; otherwise the else branch asks for a decode at once, even when the file is
			// missing.
			if (!targetFile.exists() && strFileUrl.contains(G.dv.getDownloadPath())) {
				String strTempPath;
				boolean bFailed = false;
				try {
					Log.d(TAG, strFileUrl);
					URL url = new URL(strFileUrl);

					con = (HttpURLConnection) url.openConnection();
					int nFileLenght;
					con.setConnectTimeout(HiDefine.DOWNLOAD_CONNECT_TIMEOUT);
					con.setReadTimeout(HiDefine.DOWNLOAD_READ_TIMEOUT);
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false);

					bis = new BufferedInputStream(con.getInputStream());

					strTempPath = LocalFileName + ".TMP";

					// download into a temporary file, renamed once complete
					targetFile = new File(strTempPath);
					bos = new BufferedOutputStream(new FileOutputStream(
							targetFile));
					byte[] bRead = new byte[1024];
					// The content length is only logged and is not used to check that the download
					// is complete.
					nFileLenght = con.getContentLength();
					Log.d(TAG, "nFileLenght:" + nFileLenght);

					while (true) {
						int length = bis.read(bRead);
						if (-1 == length) {
							break;
						}
						bos.write(bRead, 0, length);
						bos.flush();

						// Cancellation is checked after each 1024-byte chunk, so at most one more
						// chunk is written after cancel.
						if (isCancelled()) {
							Log.d(TAG, "isCancelled");
							break;
						}
					}
				} catch (Exception e) {
					bFailed = true;
					e.printStackTrace();
				} finally {
					try {

						if (bis != null) {
							bis.close();
						}
						if (bos != null) {
							bos.close();
						}
						if (con != null) {
							con.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// A failed download is handled like a cancelled one: the temporary file is removed
				// and neither the rename nor the decode request happens.
				if (isCancelled() || bFailed) {
					if (targetFile.exists() && !targetFile.delete()) {
						Log.d(TAG, targetFile.getAbsolutePath() + " delete() failed");
					}

				} else {
					// The decode request is sent even when the rename fails.
					if (!targetFile.renameTo(new File(LocalFileName))) {
						Log.d(TAG, targetFile.getAbsolutePath() + " renameTo() failed");
					}

					Message msg = decodeImghan.obtainMessage();
					msg.obj = LocalFileName;
					decodeImghan.sendMessage(msg);
				}

			} else {
				Message msg = decodeImghan.obtainMessage();
				msg.obj = LocalFileName;
				decodeImghan.sendMessage(msg);
				Log.d(TAG, LocalFileName + " is exists");
			}

		}
	}

	public void setClearShow(boolean bClear) {
		bClearShow = bClear;

		// Triggers a redraw so getView applies the new flag; setClearShowNotFresh leaves the
		// redraw to the caller.
		notifyDataSetChanged();
	}

	public void updateSSID() {
		mGetLocalPath.setClearSSID();
	}

	public void setClearShowNotFresh(boolean bClear) {
		bClearShow = bClear;

	}

	public void removeBitmap(List<String> listStrPath) {
		if (null != listStrPath) {
			for (int index = 0; index < listStrPath.size(); index++) {
				imgLoader.removeBitmapMemoryCache(listStrPath.get(index));
			}
		}
	}

	/**
	 * The range is clamped to the list: nFirst 10, nVisible 12 and size 15 clear indices 10 to 14;
	 * an nFirst outside the list clears nothing.
	 */
	public void clearAllBitmap(int nFirst, int nVisible) {
		synchronized (HiDefine.mFileListLock) {
			if ((null != mPathConList)
					&& ((nFirst >= 0) && (nFirst < (mPathConList.size())))) {
				int nFirstIndex = nFirst;
				final int nLastIndex = ((nFirst + nVisible) > mPathConList
						.size()) ? mPathConList.size() : (nFirst + nVisible);

				while (nFirstIndex < nLastIndex) {
					imgLoader.removeBitmapMemoryCache(mPathConList
							.get(nFirstIndex++).strPath);
				}
			}
		}
	}

	public void cancelAllTasks() {
		if (taskCollection != null) {
			for (LoadImageTask task : taskCollection) {
				// cancel(true) may interrupt the download thread, and doInBackground also stops
				// after its current chunk.
				task.cancel(true);
			}
			taskCollection.clear();
		}
		imgLoader.clearDecodeData();
	}

}
