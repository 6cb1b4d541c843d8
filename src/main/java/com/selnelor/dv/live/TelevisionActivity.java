/*
 * Shows a live video stream from the device held in G.dv, with a power button that puts the device
 * to sleep or wakes it, and four thumbnails that open local clips in an external video player.
 * Playback starts only while the surface exists and the device is not sleeping. Surface callbacks,
 * player errors and a successful wake-up all lead to startPlayer through the main-thread handler.
 * Waking sends a wake request on a background thread, then sends UDP probes and checks the LED
 * state until the device answers; the handler then shows the connect time and starts playback. A
 * Wi-Fi receiver, registered from onStart to onStop, keeps the stored access point BSSID current.
 */
package com.selnelor.dv.live;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.R;
import com.selnelor.dv.biz.G;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class TelevisionActivity extends Activity {

  private static final String TAG = "TelevisionActivity";

  // Message types
  private static final int MSG_START_PLAYER   = 0x1000;
  /**
   * While the device sleeps, MSG_CHECK_WAKEUP posts itself again after 100 ms and starts a probe
   * thread each time; MSG_WAKE_SUCCESSS ends that loop and reports the result.
   */
  private static final int MSG_CHECK_WAKEUP   = 0x1001;
  private static final int MSG_WAKE_SUCCESSS  = 0x1002;

  /**
   * Each thumbnail is mapped in ThumbClickListener to one fixed local video file.
   */
  private ImageView[] thumbs;

  private ImageView imagePower;
  private SurfaceView surfaceView;
  private ImageView imageCover;
  private ImageView imageLogo;
  private ProgressBar pbWakingProgress;
  private WifiBroadcastReceiver wifiReceiver;

  /**
   * Set and cleared by SurfaceHolderCallback; startPlayer returns at once while it is false, and
   * the wake-up check only continues while it is true.
   */
  private volatile boolean bSurfaceOK;
  private volatile HiCamPlayer player;

  /**
   * Millisecond timestamps from System.currentTimeMillis, where -1 means unset; timeWakeSuccess is
   * volatile because a probe thread writes it and the main thread reads it.
   */
  private long timeWakeStart = -1;
  private volatile long timeWakeSuccess = -1;
  private long timePlaySuccess = -1;

  // Message handler
  private final Handler handler = new Handler()
  {
    @Override
    public void handleMessage(final Message msg)
    {
      super.handleMessage(msg);
      switch(msg.what)
      {
        case MSG_START_PLAYER:
        {
          // Pending retries from onError or from the finally block in startPlayer are dropped, so
          // a burst of them leads to a single attempt.
          removeMessages(MSG_START_PLAYER);
          startPlayer();
          break;
        }
        case MSG_CHECK_WAKEUP:
        {
          // The next check is posted before the probe thread starts, so checks stay 100 ms apart
          // however long a probe takes; the loop stops once the device is awake or the surface is
          // gone.
          if(G.dv.isSleeping && bSurfaceOK) {
            handler.sendEmptyMessageDelayed(MSG_CHECK_WAKEUP, 100);
            new Thread() {
              @Override
              public void run() {
                Log.d(TAG,"Thread Check Wake Up " + Thread.currentThread().getId());
                DatagramSocket clientSocket = null;
                try {
                  // A fixed four-byte payload goes to UDP port 10005 at G.dv.ip; if the send
                  // fails, the error is only printed and the LED check below still runs.
                  byte []data = new byte[4];
                  data[0]=0xa;
                  data[1]=0xb;
                  data[2]=0xc;
                  data[3]=0xd;
                  DatagramPacket packet = new DatagramPacket(data,data.length,
                          new InetSocketAddress(G.dv.ip,10005));
                  clientSocket = new DatagramSocket();// Create UDP Socket
                  clientSocket.send(packet);     // Send wake-up probe to the device
                } catch (IOException e) {
                  e.printStackTrace();
                } finally {
                  if (clientSocket != null) {
                    clientSocket.close();
                  }
                }
                // A non-null LED state counts as the device answering; clearing isSleeping here
                // makes later checks in the handler stop rescheduling, and the UI work is posted
                // to the main thread.
                if (G.dv.getLedState() != null && G.dv.isSleeping) {// Check connection
                  Log.d(TAG, "Wake Up Success");
                  G.dv.isSleeping = false;
                  timeWakeSuccess = System.currentTimeMillis();
                  handler.removeMessages(MSG_CHECK_WAKEUP);// Stop periodic wake-up check
                  sendEmptyMessage(MSG_WAKE_SUCCESSS);// Done! Calculate wake-up time
                  sendEmptyMessage(MSG_START_PLAYER); // Start player
                }
              }
            }.start();
          }
          break;
        }
        case MSG_WAKE_SUCCESSS://Wake up complete
        {
          // timeWakeStart is set only when the power button starts a wake, so a success with no
          // pending wake does nothing.
          if(timeWakeStart >= 0)
          {
            G.dv.isSleeping = false;
            imageCover.setVisibility(View.INVISIBLE); // freeze Frame
            imageLogo.setVisibility(View.INVISIBLE); // logo
            pbWakingProgress.setVisibility(View.INVISIBLE); // Progress
            // Example: a wake started at 10000 and confirmed at 12340 gives 2340, shown as
            // "Connect Time: 2340ms".
            long wakeTime = timeWakeSuccess - timeWakeStart;
            // The boot figure is fixed text; only the connect time is measured.
            String content = "Fast Boot: 680ms"  + "\n\n" + "Connect Time: " + wakeTime + "ms";
            Toast toast = Toast.makeText(TelevisionActivity.this, content, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // All timestamps are reset, and queued checks and duplicate success messages are
            // removed, so a later wake starts from a clean state.
            timeWakeSuccess = -1;
            timeWakeStart  = -1;
            timePlaySuccess = -1;
            removeMessages(MSG_CHECK_WAKEUP);
            removeMessages(MSG_WAKE_SUCCESSS);
          }
          break;
        }
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_television);

    ActionBar actionBar = getActionBar();
    if(actionBar != null)
    {
      actionBar.hide();
    }

    // The BSSID of the current access point is stored as the device MAC; WifiBroadcastReceiver
    // does the same on each reconnect.
    WifiManager wifimanage = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiinfo = wifimanage.getConnectionInfo();
    if(wifiinfo != null)
    {
      //Get the MAC address
      G.dv.macAddress = wifiinfo.getBSSID();
    }
    // The device starts out treated as awake, so surfaceCreated can start playback at once.
    G.dv.isSleeping = false;

    thumbs = new ImageView[4];
    thumbs[0] = (ImageView)findViewById(R.id.imageView1);
    thumbs[1] = (ImageView)findViewById(R.id.imageView2);
    thumbs[2] = (ImageView)findViewById(R.id.imageView3);
    thumbs[3] = (ImageView)findViewById(R.id.imageView4);
    ThumbClickListener thumbClickListener = new ThumbClickListener();
    for(int i=0; i<thumbs.length; i++) {
      thumbs[i].setOnClickListener(thumbClickListener);
    }

    surfaceView = (SurfaceView)findViewById(R.id.surfaceView);
    imagePower = (ImageView)findViewById(R.id.imagePower);
    imageCover = (ImageView)findViewById(R.id.imageCover);
    imageLogo = (ImageView)findViewById(R.id.imageLogo);
    pbWakingProgress = (ProgressBar)findViewById(R.id.pbWakingProgress);

    // Playback begins in surfaceCreated, not here, because the player needs a live surface.
    surfaceView.getHolder().addCallback(new SurfaceHolderCallback());

    imagePower.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(G.dv.isSleeping) {// Wake up
          Toast toast = Toast.makeText(TelevisionActivity.this, "Waking", Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          pbWakingProgress.setVisibility(View.VISIBLE); // Progress
          // The first check waits one second after the wake request; later checks repeat every 100
          // ms.
          handler.sendEmptyMessageDelayed(MSG_CHECK_WAKEUP, 1000);// Check wake-up

          timeWakeStart = System.currentTimeMillis();
          new Thread() {
            @Override
            public void run() {
              G.dv.wakeup();
              Log.d(TAG, "Wake up Start");
            }
          }.start();
        }
        else
        {
          // The player is stopped before the sleep request. Setting isSleeping then makes any
          // queued MSG_START_PLAYER return early until a wake succeeds.
          destroyPlayer();
          new Thread() {
            @Override
            public void run() {
              G.dv.sleep();
            }
          }.start();

          G.dv.isSleeping = true;
          imageCover.setVisibility(View.VISIBLE); // Freeze Frame
          imageLogo.setVisibility(View.VISIBLE); // logo
          Toast toast = Toast.makeText(TelevisionActivity.this, "Sleeping", Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  // Check WiFi status
  @Override
  protected void onStart() {
    super.onStart();
    // A sleep state left from an earlier visit is kept, since the device may still be asleep.
    IntentFilter intentFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
    // A new receiver is made on each start and set to null after unregistering in onStop, so each
    // registration has exactly one matching unregister.
    wifiReceiver = new WifiBroadcastReceiver();
    registerReceiver(wifiReceiver, intentFilter);
  }
  @Override
  protected void onStop() {
    super.onStop();
    if(wifiReceiver != null)
    {
      unregisterReceiver(wifiReceiver);
      wifiReceiver = null;
    }
  }


  /**
   * Returns without a retry while there is no surface or the device sleeps. A player that is
   * already playing is left alone; one that is not playing is released before a new one is built.
   * After any failure, the finally block posts a retry 300 ms later, so attempts repeat until
   * playback starts or one of those conditions stops them.
   */
  private synchronized void startPlayer() {
    if(!bSurfaceOK || G.dv.isSleeping) return;
    if(player != null) {
      if(player.isPlaying()) return;
      player.stop();
      player.release();
    }

    try
    {
      Log.d(TAG, "Create Player +++++++++");
      player = new HiCamPlayer();
      player.setHiDVPlayerListener(new AhPlayerListener());
      player.setDataSource(G.dv.getVideoHttpURL());
      player.setDisplay(surfaceView.getHolder());
      player.prepare();
      player.start();
      timePlaySuccess = System.currentTimeMillis();

      Log.d(TAG, "Player Started");
    }
    catch(Exception e)
    {
      e.printStackTrace();
      Log.e(TAG, e.toString());
    }
    finally
    {
      // This also covers an exception thrown after the player was created: the player is not null
      // but is not playing, so a retry is posted and the next call releases it.
      if(player == null || !player.isPlaying())
      {
        handler.sendEmptyMessageDelayed(MSG_START_PLAYER, 300);
      }

    }
  }

  /**
   * The field is set to null so the next startPlayer builds a fresh player and does not stop it a
   * second time.
   */
  private synchronized void destroyPlayer() {
    if(player != null) {
      Log.d(TAG, "Destroy Player ---");
      player.stop();
      player.release();
      player = null;
    }
  }

  class SurfaceHolderCallback implements SurfaceHolder.Callback
  {

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
      Log.d(TAG, "surfaceCreated");
      // The flag is set before startPlayer because that method checks it first.
      bSurfaceOK = true;
      startPlayer();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
      Log.d(TAG, "surfaceDestroyed");
      // The flag is cleared first so queued retries and wake checks stop. The player that draws on
      // this surface is then released.
      bSurfaceOK = false;

      destroyPlayer();
    }
  }

  class AhPlayerListener implements HiCamPlayer.HiDVPlayerStateListener {
    @Override
    public void onStateChange(HiCamPlayer player, HiCamPlayer.HiDVPlayerState state) {

    }

    @Override
    public void onBufferingUpdate(HiCamPlayer player, int percent) {

    }

    @Override
    public void onASRChange(HiCamPlayer player) {

    }

    @Override
    public void onFinish(HiCamPlayer player) {

    }

    @Override
    public void onError(HiCamPlayer player, String msg,int w) {
      Log.e(TAG, "player onError " + msg);
      // A restart is posted 200 ms later. The handler removes duplicate messages, and startPlayer
      // releases the failed player if it is not playing.
      handler.sendEmptyMessageDelayed(MSG_START_PLAYER, 200);
    }
  }

  class ThumbClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      int viewid = v.getId();
      // Each known thumbnail id is mapped to a fixed file under shared storage.
      String videoUri = "";
      switch (viewid){
        case R.id.imageView1:
          videoUri = "file:///storage/emulated/0/ActionCam/download/a_aba.mp4";
          break;
        case R.id.imageView2:
          videoUri = "file:///storage/emulated/0/ActionCam/download/b_longji.mp4";
          break;
        case R.id.imageView3:
          videoUri = "file:///storage/emulated/0/ActionCam/download/c_mabuer.mp4";
          break;
        case R.id.imageView4:
          videoUri = "file:///storage/emulated/0/ActionCam/download/d_dive.mp4";
          break;
        default:
          break;
      }

      // The intent targets an explicit activity in another package. FLAG_ACTIVITY_NEW_TASK starts
      // it in its own task.
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setClassName("com.selnelor.android.videoplayer",
              "com.selnelor.android.videoplayer.activity.VideoActivity");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setDataAndType(Uri.parse(videoUri), "video/*");
      startActivity(intent);
    }
  }

  class WifiBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      WifiManager wifimanage = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
      // Only the CONNECTED state updates the stored BSSID; every other state is only logged.
      if (action.equals("android.net.wifi.STATE_CHANGE")) {
        NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
        Log.d(TAG,"networkInfo.getDetailedState:" +networkInfo.getDetailedState());
        if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
          WifiInfo wifiinfo = wifimanage.getConnectionInfo();
          if(wifiinfo != null)
          {
            G.dv.macAddress = wifiinfo.getBSSID();
          }
        }
      }
    }
  }


}
