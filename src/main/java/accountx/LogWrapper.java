/*
 * Logs messages to Logcat and, once enabled, also appends them to rotating files in the app's
 * files/log directory. Each static method checks the enabled flag and a non-null message, hands
 * the entry to FileLogWriter, then calls the matching android.util.Log method and returns its
 * result. FileLogWriter posts every entry to one lazily started HandlerThread, where the file is
 * opened, rotated and cleaned up, so file work never blocks the caller. setEnabled(true) must run
 * before any file output, and it needs the application from PluginUtils.
 */
package accountx;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class LogWrapper {

  /**
   * Every public log method reads this flag; while it is false they return 0 and write neither to
   * Logcat nor to the file.
   */
  private static boolean enabled = false;

  static class FileLogWriter {
    private volatile Handler handler;
    private Pattern fileNamePattern;
    private PrintWriter writer;
    private File logDir;
    private File currentFile;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat fileNameFormat;

    /**
     * logDir holds only these files, whose names createLogFile makes.
     */
    FileLogWriter(File logDir) {
      this.logDir = logDir;
      // Matches names of the form yyyyMMdd_HH-mm-ss_<pid>.log, as createLogFile builds them;
      // cleanupOldLogs deletes any file ending in "log" that does not match.
      this.fileNamePattern = Pattern.compile("\\d{8}_\\d{2}-\\d{2}-\\d{2}_\\d+\\.log");
    }

    private String levelToString(int priority) {
      switch (priority) {
        case Log.VERBOSE: return "V";
        case Log.DEBUG: return "D";
        case Log.INFO: return "I";
        case Log.WARN: return "W";
        case Log.ERROR: return "E";
        case Log.ASSERT: return "A";
        default:
          return "UNKNOWN";
      }
    }

    private String processName() {
      return "?";
    }

    private SimpleDateFormat getDateFormat() {
      if (dateFormat == null) {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
      }
      return dateFormat;
    }

    private void closeQuietly(PrintWriter w) {
      try {
        if (w != null) {
          w.flush();
          w.close();
        }
      } catch (Throwable throwable) {
      }
    }

    private void writeLine(PrintWriter w, int priority, int tid, String tag, String msg, Throwable throwable, Object... argv) {
      if (w == null) {
        return;
      }

      // msg is treated as a format string only when arguments are given; the callers in this class
      // pass none, so a literal % in a message is written unchanged.
      if (argv != null && argv.length > 0) {
        msg = String.format(msg, argv);
      }
      // Each line holds the time, pid-tid, uid/process, level/tag and then the message;
      // processName always yields "?".
      w.println(String.format("%s %s-%s %s/%s %s/%s %s",
          getDateFormat().format(new Date()),
          android.os.Process.myPid(), tid,
          android.os.Process.myUid(), processName(),
          levelToString(priority), tag,
          msg));

      if (throwable != null) {
        // The stack trace goes into the same file right after its line, followed by a blank line.
        throwable.printStackTrace(w);
        w.println();
      }
    }

    private SimpleDateFormat getFileNameFormat() {
      if (fileNameFormat == null) {
        fileNameFormat = new SimpleDateFormat("yyyyMMdd_HH-mm-ss", Locale.getDefault());
      }
      return fileNameFormat;
    }

    /**
     * Double-checked creation: handler is volatile, so a thread that sees it non-null also sees a
     * started looper, and one HandlerThread serves the whole writer.
     */
    private Handler getHandler() {
      if (handler == null) {
        synchronized (this) {
          if (handler == null) {
            HandlerThread ht = new HandlerThread("FileLogThread");
            ht.start();
            handler = new Handler(ht.getLooper());
          }
        }
      }
      return handler;
    }

    /**
     * Returns null when the directory cannot be made or opening fails; writeLine then drops the
     * entry, and the next entry tries again.
     */
    private PrintWriter getWriter() {
      if (writer == null) {
        synchronized (this) {
          if (writer == null) {
            try {
              currentFile = createLogFile();
              if (currentFile == null) {
                return null;
              }
              // Cleanup runs after the new name is chosen, so files sorting after it can be
              // recognized, and before the file exists, so it is not counted among the ten kept.
              cleanupOldLogs();

              // Append mode with autoflush, so each println reaches the file without an explicit
              // flush.
              writer = new PrintWriter(new FileOutputStream(currentFile, true), true);
            } catch (Throwable throwable) {
              closeQuietly(writer);
              writer = null;
              currentFile = null;
            }
          }
        }
      }
      return writer;
    }

    private void rotateIfNeeded() {
      // Past 8 * 1024 * 1024 = 8,388,608 bytes the writer is dropped, and getWriter starts a new
      // file for the same entry.
      if (currentFile != null && currentFile.length() > 8 * 1024 * 1024) {
        closeQuietly(writer);
        writer = null;
        currentFile = null;
      }
    }

    private void cleanupOldLogs() {
      if (logDir.isDirectory()) {
        File[] files = logDir.listFiles(new FileFilter() {
          public boolean accept(File pathname) {
            return pathname.getName().endsWith("log");
          }
        });
        List<File> needRemove = new ArrayList<File>();

        String logName = null;
        if (currentFile != null) {
          logName = currentFile.getName();
        }
        for (File file : files) {
          String name = file.getName();
          if (!fileNamePattern.matcher(name).matches()) {
            file.delete();
          } else {
            // Names begin with the timestamp, so string order is time order; a matching file that
            // sorts after the current name is deleted.
            if (logName != null && logName.compareTo(name) < 0) {
              file.delete();
            } else {
              needRemove.add(file);
            }
          }
        }

        // With more than ten older files, the list is sorted newest name first and every entry
        // from index 10 on is deleted; with 13 files, indices 10 to 12 go and ten remain.
        if (needRemove.size() > 10) {
          Collections.sort(needRemove, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
              return o2.getName().compareTo(o1.getName());
            }
          });
          for (int i = needRemove.size() - 1; i >= 10; --i) {
            File file = needRemove.get(i);
            file.delete();
          }
        }
      }
    }

    private File createLogFile() {
      SimpleDateFormat sdf = getFileNameFormat();
      File logFile = new File(logDir, String.format("%s_%s.log", sdf.format(new Date()), android.os.Process.myPid()));
      File parentFile = logFile.getParentFile();
      // Existence is checked again after a failed mkdirs because the directory may have appeared
      // meanwhile; only if it is still missing is null returned.
      if (!parentFile.exists() && !parentFile.mkdirs() && !parentFile.exists()) {
        return null;
      }

      // A file with the same second and pid is removed, so the append stream starts empty.
      if (logFile.exists()) {
        logFile.delete();
      }
      return logFile;
    }

    public void log(final int priority, final String tag, final String msg, final Throwable throwable, final Object[] argv) {
      // The thread id is taken on the calling thread before posting, so the line names the caller
      // and not the log thread.
      final int tid = android.os.Process.myTid();
      Handler h = getHandler();
      if (h == null) {
        return;
      }

      h.post(new Runnable() {
        @Override
        public void run() {
          try {
            rotateIfNeeded();
            writeLine(getWriter(), priority, tid, tag, msg, throwable, argv);
          } catch (Throwable throwable) {
            // Any failure while writing drops the writer and file, so the next entry reopens a
            // fresh one.
            closeQuietly(writer);
            writer = null;
            currentFile = null;
          }
        }
      });
    }
  }

  private static FileLogWriter fileLogWriter;

	/**
	 * Send a DEBUG log message
	 * @param msg
	 */
	public static int debug(String tag, String msg){
		// Returns Log.d's result, or 0 when logging is off or msg is null; the file entry is
		// queued before the Logcat call.
		if (isEnabled()) {
			if( msg != null ) {
				if(fileLogWriter != null) {
					fileLogWriter.log(Log.DEBUG, tag, msg, null, null);
				}
				return Log.d(tag, msg);
			}
		}
		return 0;
	}

	public static int error(String tag, String msg, Throwable t){
		if (isEnabled()) {
			if( msg != null ) {
				if(fileLogWriter != null) {
					fileLogWriter.log(Log.ERROR, tag, msg, t, null);
				}
				return Log.e(tag, msg, t);
			}
		}
		return 0;
	}

	//开启Log，同时写入应用 files/log 下的日志文件
	public static void setEnabled(boolean enable) {
		// The FileLogWriter is made only on the first enable; turning logging off later only stops
		// new entries, and the existing writer and its thread are kept for a later enable.
		enabled = enable;
		if (enable && fileLogWriter == null) {
			fileLogWriter = new FileLogWriter(new File(PluginUtils.getApplication().getFilesDir(), "log"));
		}
	}

	//Log是否可用
	private static boolean isEnabled() {
		return enabled;
	}


	public static int errorMessage(String tag, String msg) {
		if (isEnabled()) {
			if (msg != null) {
				if(fileLogWriter != null) {
					fileLogWriter.log(Log.ERROR, tag, msg, null, null);
				}
				return Log.e(tag, msg);
			}
		}
		return 0;
	}

	public static int warn(String tag, String msg) {
		return warn(tag, msg, null);
	}

	public static int warn(String tag, String msg, Throwable t) {
		if (isEnabled()) {
			if (msg != null) {
				if(fileLogWriter != null) {
					fileLogWriter.log(Log.WARN, tag, msg, t, null);
				}
				return Log.w(tag, msg, t);
			}
		}
		return 0;
	}


	/**
	 * Send an INFO log message
	 * @param msg
	 */
	public static int info(String tag, String msg) {
		if (!isEnabled()) {
			return 0;
		}
		return infoInternal(tag, msg);
	}

	/**
	 * Does the work after info's enabled check; a null msg returns 0 and writes nothing.
	 */
	private static int infoInternal(String tag, String msg) {
		if( msg == null ) {
			return 0;
		}
		if(fileLogWriter != null) {
			fileLogWriter.log(Log.INFO, tag, msg, null, null);
		}
		return Log.i(tag, msg);
	}

}
