/*
 * Lists recorded or converted audio paths in a RecyclerView, with rows like the first cache list
 * plus a delete control. The row's duration is chosen by what the path contains: "wav" goes to
 * jaudiotagger's WavInfoReader, "amr" to counting length-prefixed frames at 20 ms each, and
 * anything else to Android's MediaPlayer. The static gettime and getDuration give the same kinds
 * of figure without a view, for other callers. The list passed to setDatas is shared with the
 * caller. Row clicks go to an optional OnItemClickListener with the position and path.
 */
package com.velsarix.voicesend.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsarix.voicesend.R;
import com.velsarix.voicesend.view.sonview.home.AudioPlayerView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jaudiotagger.audio.wav.util.WavInfoReader;

public class Voicecache2Adapter extends RecyclerView.Adapter<Voicecache2Adapter.MyViewHolder> {

    private final Context context;
    /**
     * Paths shown by the list, indexed by row position; it starts as an empty list, so
     * getItemCount is 0 until setDatas.
     */
    private List<String> datas;
    /**
     * One static formatter for all instances, used to print each file's last-modified time.
     */
    static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public Voicecache2Adapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, not a copy; later edits by the caller need a notify call to
     * show.
     */
    public void setDatas(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * List.set throws when postion is outside the current list.
     */
    public void uptposstion(int postion, String path) {
        datas.set(postion, path);
        notifyDataSetChanged();
    }

    public List<String> getDatas() {
        return datas;
    }

    /**
     * Every row is rebound; index is ignored.
     */
    public void setPositions(int index) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_voicecache2, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        File file = new File(datas.get(position));
        try {
            // The amr branch catches only IOException, so an oversized frame's
            // IndexOutOfBoundsException is caught here and the row shows 0.
            gettime(holder.trxtplay, datas.get(position));
        } catch (Exception e) {
            holder.trxtplay.setText("0”");
        }
        String name = file.getName();
        // Only the last 12 characters of a longer name are shown; "voice_message_01.amr" appears
        // as "ssage_01.amr".
        if (name.length() > 12) {
            holder.nametext.setText(name.substring(name.length() - 12, name.length()));
        } else {
            holder.nametext.setText(file.getName());
        }
        holder.sizetext.setText(getFormatSize(file.length()));
        //最后修改时间
        String time = formatter.format(new Date(file.lastModified()));
        holder.timetext.setText(time);

    }

    /**
     * The checks are substring tests anywhere in the path, not extension checks, and they run in
     * order: a path containing both "wav" and "amr" takes the WAV branch.
     */
    public void gettime(TextView textView, String paths) {
        if (paths.contains("wav")) {
            try {
                // If the WAV cannot be read, the row shows 0.
                textView.setText(getWavInfo(paths) + "”");
            } catch (Exception e) {
                e.printStackTrace();
                textView.setText("0”");
            }
        } else if (paths.contains("amr")) {
            byte[] readbuffer = new byte[1024];
            // Frames are a 2-byte little-endian length followed by that many bytes; the count
            // stops at end of stream, at a length of zero or less, or at a short read.
            try (DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(paths)))) {
                //skip amr tag
                dataInputStream.read(new byte[10]);
                int size = -1;
                int ret = -1;
                int index = 0;
                while (dataInputStream.available() > 0) {
                    size = dataInputStream.readShort();
                    // The short is reversed and widened back to int, so bytes 0x20 0x00 become 32,
                    // and a reversed value with the high bit set becomes negative and ends the
                    // loop.
                    size = Short.reverseBytes((short) size);
                    Log.d("SILK", "doInBackground: byteSize = " + size);
                    if (size <= 0) {
                        break;
                    }
                    // Payload bytes are discarded; reading them only moves the stream to the next
                    // length prefix.
                    ret = dataInputStream.read(readbuffer, 0, size);
                    Log.d("SILK", "doInBackground: ret = " + ret);
                    if (ret < size) {
                        break;
                    }

                    index++;
                }
                // Truncates: 130 frames are 2600 ms, shown as 2.
                int seconds = index * 20 / 1000;
                textView.setText(seconds + "”");
            } catch (IOException e) {
                e.printStackTrace();
                textView.setText("0”");
            }
        } else {
            // getDuration blocks on MediaPlayer.prepare, so this runs on the thread that binds the
            // row.
            textView.setText(getDuration(paths) + "”");
        }
    }

    /**
     * Returns milliseconds: for a path without "amr", MediaPlayer's whole seconds × 1000;
     * otherwise from the frame count (frames × 20), or 0 on IOException or a frame longer than the
     * buffer.
     */
    public static int gettime(String paths) {
        // Unlike the instance method, a WAV path also goes through MediaPlayer here; a 7800 ms
        // file gives 7 and then 7000.
        if (!paths.contains("amr")) {
            return getDuration(paths) * 1000;
        }
        byte[] readbuffer = new byte[1024];
        short size = -1;
        int ret = -1;
        try (DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(paths)))) {
            //skip amr tag
            dataInputStream.read(new byte[10]);
            int index = 0;
            // Same frame walk as the instance amr branch, but it returns 0 on an oversized frame
            // instead of throwing.
            while (dataInputStream.available() > 0) {
                size = dataInputStream.readShort();
                size = Short.reverseBytes(size);
                Log.d("SILK", "doInBackground: byteSize = " + size);
                if (size <= 0) {
                    break;
                }
                ret = dataInputStream.read(readbuffer, 0, size);
                Log.d("SILK", "doInBackground: ret = " + ret);
                if (ret < size) {
                    break;
                }
                index++;
            }
            return index * 20;
        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            return 0;
        }

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * deletefile is the one control this row has that the first cache list's row does not.
         */
        TextView nametext, sizetext, timetext, formatmp3, deletefile;
        AudioPlayerView trxtplay;

        ImageView edit;

        public MyViewHolder(View itemView) {
            super(itemView);
            nametext = itemView.findViewById(R.id.nametext);
            deletefile = itemView.findViewById(R.id.deletefile);
            trxtplay = itemView.findViewById(R.id.trxtplay);
            formatmp3 = itemView.findViewById(R.id.formatmp3);
            sizetext = itemView.findViewById(R.id.sizetext);
            timetext = itemView.findViewById(R.id.timetext);
            edit = itemView.findViewById(R.id.edit);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClickedit(getAdapterPosition(), datas.get(getAdapterPosition()));
                    }
                }
            });
            trxtplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(getAdapterPosition(), datas.get(getAdapterPosition()),trxtplay);
                    }
                }
            });
            // The delete view only reports the click; removing the path from datas is left to the
            // listener.
            deletefile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClickdelete(getAdapterPosition(), datas.get(getAdapterPosition()));
                    }
                }
            });
            formatmp3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClickformatmp3(getAdapterPosition(), datas.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * Each callback gets the adapter position at click time and the row's file path; onClick also
     * gets the row's player view.
     */
    public interface OnItemClickListener {
        void onClickedit(int postion, String adress);
        void onClickdelete(int postion, String adress);
        void onClickformatmp3(int postion, String adress);
        void onClick(int postion, String adress,AudioPlayerView trxtplay);
    }

    /**
     * Returns whole seconds, truncated: 7800 ms gives 7. prepare() is synchronous and blocks the
     * calling thread until the source is ready. The player is always released.
     */
    public static int getDuration(String url) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            // setDataSource and prepare both throw on a missing or unreadable source, which goes
            // to the catch.
            mediaPlayer.setDataSource(url);// 获取播放路径
            mediaPlayer.prepare();//准备
            return mediaPlayer.getDuration() / 1000;
        } catch (Exception e) {
            Log.d("print", ">>>>------时间----合并路径--->" + e + url);
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
        // Reached only after an exception was caught, so a failed file shows 5 and the static
        // gettime returns 5000.
        return 5;
    }

    /**
     * 1024-based units with one decimal, rounded half up: 1536 bytes give "1.5KB", under 1024
     * gives "0KB".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        // This branch builds the BigDecimal from the double directly, not from its decimal string.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }


    /**
     * 获取WAV文件时长
     */
    public String getWavInfo(String path) throws Exception {
        Log.d("print", getClass().getSimpleName() + ">>>>---查看时间---------->");
        File file = new File(path);
        WavInfoReader wavInfoReader = new WavInfoReader();
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
            // The precise length is scaled by 1000 and truncated to a long, then integer-divided
            // by 1000 below, so 3.75 becomes 3750 and then "3".
            long duration = (long) (wavInfoReader.read(randomAccessFile).getPreciseLength() * 1000f);
            // The 4 bytes at offset 24 are only logged; the returned value does not depend on
            // them.
            int sampleRate = toInt(read(randomAccessFile, 24, 4));
            Log.d("print", ">>>>------------->duration -> " + duration + ",sampleRate -> " + sampleRate);
            // Any reader or I/O exception propagates, and the file is closed by try-with-resources
            // first.
            return duration / 1000 + "";
        }
    }

    // little-endian 4 bytes to int
    public static int toInt(byte[] b) {
        // Masking with 0xff stops negative bytes from sign-extending: {0x44, 0xAC, 0x00, 0x00}
        // gives 0xAC44, which is 44100.
        return ((b[3] & 0xff) << 24) + ((b[2] & 0xff) << 16) + ((b[1] & 0xff) << 8) + (b[0] & 0xff);
    }

    /**
     * Seeks to an absolute offset, so the file's earlier position does not matter, then reads
     * length bytes one by one.
     */
    public static byte[] read(RandomAccessFile randomAccessFile, int offset,
                              int length) throws IOException {
        randomAccessFile.seek(offset);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // readByte throws EOFException when the file ends before length bytes are read.
            bytes[i] = randomAccessFile.readByte();
        }
        return bytes;
    }
}
