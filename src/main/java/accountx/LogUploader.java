/*
 * Collects JSON log entries, uploads them, and stores what fails so that the next call sends it
 * again. uploadLogs reads the stored level and, unless logging is off, hands work to the inherited
 * a. That work merges the entries saved through LogFileStore with the new ones, keeps at most ten
 * and posts them through HttpUploader. On a response code of 0 it empties the file; otherwise it
 * writes the entries back. The level set by setLogLevel decides which entries are kept: all of
 * them, only those whose rt is non-zero, or none.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.Helper;

import java.net.URLEncoder;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogUploader extends cn.com.chinatelecom.account.api.b.a {
  private static final String TAG = "av";
  private static final String LOG_RESULT = "rt";

  private static final String ERROR = "ERROR";
  private static final String OFF = "OFF";

  /**
   * 日志级别简单做做区分处理；
   * ALL 记录所有日志
   * ERROR 只记录 rt != 0 的
   * OFF 关闭
   */
  public static void setLogLevel(Context context, String level) {
    // The names map to stored ints: ERROR gives -1, OFF gives -2, and anything else, such as "ALL"
    // or an unknown name, gives 0. level must not be null, since switching on a null String throws
    // NullPointerException.
    switch (level) {
      case ERROR:
        saveLogLevel(context, -1);
        break;
      case OFF:
        saveLogLevel(context, -2);
        break;
      default:
        saveLogLevel(context, 0);
        break;
    }
  }

  private static final int MAX_LOG_COUNT = 10;

  /**
   * 这里不能简单的覆盖，需要将队里当前元素处理一下
   * 取元素，存文件，出错了就补回头，尽可能不丢失
   */
  public static void uploadLogs(final Context context, final List<String> newLogs) {
    // A level that can't be read falls back to 0, which keeps every entry.
    final int level = loadLogLevel(context);
    // At -2 nothing runs, so entries already stored in the file aren't uploaded either.
    if (level != -2) {
      uploadAsync(context, newLogs, level);
    }
  }

  private static void saveLogLevel(Context context, int level) {
    try {
      cn.com.chinatelecom.account.api.c.c.a(context, "key_c_l_l_v", level);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static int loadLogLevel(Context context) {
    int result = 0;
    try {
      result = cn.com.chinatelecom.account.api.c.c.b(context, "key_c_l_l_v", 0);
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return result;
  }


  /**
   * Uploads the pending logs in the background; logs that fail to upload are written back to the file.
   */
  private static void uploadAsync(final Context context, final List<String> newLogs, final int level) {
    // The work is wrapped in a Runnable and passed to the inherited a; every step below runs
    // inside it.
    a(new Runnable() {
      @Override
      public void run() {
        // One upload at a time, from reading the file to emptying or refilling it, so that a
        // success never empties the entries that a failed upload has just written back.
        synchronized (LogUploader.class) {
          try {
            // try to parse log, then upload;
            Queue<String> fullLogQueue = collectPending(context, newLogs, level);

            if (fullLogQueue.isEmpty()) {
              return;
            }

            // Returns the response from sendPayload, or "" when no queued entry parsed as JSON.
            String payload = buildPayload(context, fullLogQueue);
            JSONObject json = null;
            int code = -1;
            try {
              if (!TextUtils.isEmpty(payload)) {
                json = new JSONObject(payload);
                code = json.getInt("code");
              }
            } catch (Exception e) {
              e.printStackTrace();
            }

            // 清除日志，失败的话，写回去
            if (json == null || code != 0) {
              requeueFailed(context, fullLogQueue, level);
            } else {
              clearLogs(context);
              fullLogQueue.clear();
            }
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Rebuilds a JSON array from the queue, applies the ERROR filter again and stores the result,
   * encoded by Helper.eneulret, in the file. If nothing is kept or encoding fails, the file stays
   * as collectPending left it.
   */
  private static void requeueFailed(final Context context, final Queue<String> fullQueue, final int level) {
    // 异步发送失败已经从队列中删除，需要重新加回文件中去
    String restoreContent = null;
    JSONArray keptLogs = new JSONArray();
    if (fullQueue != null && !fullQueue.isEmpty()) {
      int index = 0;
      for (String log : fullQueue) {
        try {
          JSONObject logObj = new JSONObject(log);
          // At level -1, entries whose rt is 0 are dropped and don't count toward the cap; an
          // entry that isn't JSON or lacks rt is printed and skipped but still counts.
          if (level == -1) {
            int res = logObj.getInt(LOG_RESULT);
            if (res == 0) {
              continue;
            }
          }

          keptLogs.put(logObj);
        } catch (Exception e) {
          e.printStackTrace();
        }

        // only the first entries of the queue are written back
        if (++index > MAX_LOG_COUNT) {
          break;
        }
      }
    }

    if (keptLogs.length() > 0) {
      try {
        restoreContent = Helper.eneulret(keptLogs.toString());
      } catch (Exception e) {
        restoreContent = null;
        e.printStackTrace();
      }
    }

    if (!TextUtils.isEmpty(restoreContent)) {
      LogFileStore.writeLog(context, restoreContent);
    }
  }

  /**
   * Returns stored entries first and new entries after them. Stored text goes through a.c.a and
   * Helper.dneulret before it is parsed as a JSON array; once that parse succeeds the file is
   * emptied, so those entries live only in the returned queue until uploadAsync clears or rewrites
   * the file.
   */
  private static synchronized Queue<String> collectPending(Context context, List<String> newLogs, int level) {
    final Queue<String> fullQueue = new ConcurrentLinkedQueue<>();
    String original = LogFileStore.readLog(context);
    if (!TextUtils.isEmpty(original)) {
      byte[] decodeBytes = Helper.dneulret(cn.com.chinatelecom.account.api.a.c.a(original));
      String log = new String(decodeBytes);

      try {
        JSONArray array = new JSONArray(log);
        int size = array.length();
        for (int i = 0; i < size && i <= MAX_LOG_COUNT; i++) {
          JSONObject logObj = array.getJSONObject(i);
          if (logObj != null) {
            fullQueue.add(logObj.toString());
          }
        }

        // If parsing fails, the stored content isn't queued and stays in the file, unless a later
        // successful upload in this run empties it through clearLogs.
        LogFileStore.writeLog(context, "");
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }


    // 然后将自己过滤
    if (level == -1) {
      // newLogs must be non-null for levels 0 and -1.
      for (String log : newLogs) {
        try {
          JSONObject logObj = new JSONObject(log);
          int res = logObj.getInt(LOG_RESULT);
          if (res != 0) {
            fullQueue.add(log);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    } else if (level == 0) {
      // Level 0 adds every new entry unchecked, even ones that aren't valid JSON; buildPayload
      // drops those later.
      fullQueue.addAll(newLogs);
    }

    // poll takes from the head, so the oldest entries go first: 8 stored plus 5 new make 13, and
    // the first 3 stored are dropped.
    while (fullQueue.size() > MAX_LOG_COUNT) {
      fullQueue.poll();
    }
    return fullQueue;
  }

  private static void clearLogs(Context context) {
    LogFileStore.writeLog(context, "");
  }

  private static String buildPayload(Context context, Queue<String> logs) {
    JSONArray logArray = new JSONArray();
    String urlEncodedLogs = logArray.toString();

    if (!logs.isEmpty()) {
      for (String log : logs) {
        try {
          JSONObject logObj = new JSONObject(log);
          logArray.put(logObj);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // When no entry parses, nothing is sent and "" is returned, which uploadAsync counts as a
    // failure.
    if (logArray.length() <= 0) {
      return "";
    }
    String logText = logArray.toString();
    if (!TextUtils.isEmpty(logText)) {
      try {
        logText = Helper.guulam(context, logText);
        // The text from Helper.guulam is URL-encoded as UTF-8 before posting.
        urlEncodedLogs = URLEncoder.encode(logText, "UTF-8");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return sendPayload(context, urlEncodedLogs);
  }

  private static String sendPayload(Context context, String payload) {
    String url = "https://collect.logs.example/collect/custom/accountMsg";
    // Posts the encoded payload to a fixed collection endpoint and returns whatever
    // HttpUploader.post returns.
    return HttpUploader.post(context, url, payload);
  }


}
