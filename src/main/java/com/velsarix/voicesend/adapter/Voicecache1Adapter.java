/*
 * Lists audio file paths in a RecyclerView, one row per path, showing a duration, the last 12
 * characters of the file name, a formatted size and the last-modified time. The duration comes
 * from counting length-prefixed frames after a 10-byte header, at 20 ms per frame. The static
 * gettime gives the same count in milliseconds to callers without a view. Clicks on a row's edit,
 * play and format views go to a single optional OnItemClickListener with the row's position and
 * path. The list passed to setDatas is shared with the caller, so every lookup reads the caller's
 * current contents.
 */
package com.velsarix.voicesend.adapter;

import android.content.Context;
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
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Voicecache1Adapter extends RecyclerView.Adapter<Voicecache1Adapter.MyViewHolder> {

    private final Context context;
    /**
     * Paths to the listed files; the row position is the index into this list. It is never null,
     * because the constructor starts it as an empty list.
     */
    private List<String> datas;
    /**
     * Static, so every instance of this adapter shares one formatter; it turns the file's
     * lastModified millis into local date-time text.
     */
    static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public Voicecache1Adapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference, so changes made later by the caller appear only after
     * a notify call.
     */
    public void setDatas(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Replaces the path at postion and redraws every row; List.set throws if postion is outside
     * 0..size-1.
     */
    public void uptposstion(int postion, String path) {
        datas.set(postion, path);
        notifyDataSetChanged();
    }

    public List<String> getDatas() {
        return datas;
    }

    /**
     * The index is not read; every row is rebound.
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_voicecache1, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        File file = new File(datas.get(position));
        try {
            // The instance gettime catches only IOException, so a frame longer than 1024 bytes
            // throws IndexOutOfBoundsException up to here and the row shows 0.
            gettime(holder.trxtplay, datas.get(position));
        } catch (Exception e) {
            holder.trxtplay.setText("0”");
        }
        String name = file.getName();
        // Long names keep only their tail: "voice_message_01.amr" (20 chars) is shown as
        // "ssage_01.amr".
        if (name.length() > 12) {
            holder.nametext.setText(name.substring(name.length() - 12, name.length()));
        } else {
            holder.nametext.setText(file.getName());
        }
        // file.length() is 0 for a missing file, which prints "0KB".
        holder.sizetext.setText(getFormatSize(file.length()));
        //最后修改时间
        String time = formatter.format(new Date(file.lastModified()));
        holder.timetext.setText(time);

    }

    /**
     * Writes whole seconds followed by a closing-quote mark into textView, and writes 0 on
     * IOException.
     */
    public void gettime(TextView textView, String paths) {
        byte[] readbuffer = new byte[1024];
        short size = -1;
        int ret = -1;
        try (DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(paths)))) {
            //skip amr tag
            dataInputStream.read(new byte[10]);
            int index = 0;
            // Each frame is a 2-byte little-endian length followed by that many payload bytes; the
            // loop counts frames until the stream runs out.
            while (dataInputStream.available() > 0) {
                size = dataInputStream.readShort();
                // readShort is big-endian, so bytes 0x20 0x00 first read as 0x2000 and become 32
                // after reversing.
                size = Short.reverseBytes(size);

                Log.d("SILK", "doInBackground: byteSize = " + size);
                // A zero or negative length (high bit set) ends the count; that frame is not
                // counted.
                if (size <= 0) {
                    break;
                }
                // The payload is read into a 1024-byte buffer only to advance the stream; its
                // contents are never used.
                ret = dataInputStream.read(readbuffer, 0, size);
                Log.d("SILK", "doInBackground: ret = " + ret);
                // A short read means a truncated last frame, which is left out of the count.
                if (ret < size) {
                    break;
                }

                index++;
            }
            //20毫秒为一帧
            int seconds = index * 20 / 1000;
            // Integer division truncates: 130 frames give 2600 ms, which shows as 2.
            textView.setText(seconds + "”");
        } catch (IOException e) {
            e.printStackTrace();
            textView.setText("0”");
        }
    }

    /**
     * Same frame count as the instance method, but returns milliseconds (251 frames give 5020) and
     * 0 on IOException or a frame longer than the buffer.
     */
    public static int gettime(String paths) {
        byte[] readbuffer = new byte[1024];
        short size = -1;
        int ret = -1;
        try (DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(paths)))) {
            //skip amr tag
            dataInputStream.read(new byte[10]);
            int index = 0;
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
            //20毫秒为一帧
            return index * 20;
        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Caches the row's views; the click handlers read the adapter's listener and datas when
     * clicked, not when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nametext, sizetext, timetext, formatmp3;
        AudioPlayerView trxtplay;

        ImageView edit;

        public MyViewHolder(View itemView) {
            super(itemView);
            nametext = itemView.findViewById(R.id.nametext);
            trxtplay = itemView.findViewById(R.id.trxtplay);
            formatmp3 = itemView.findViewById(R.id.formatmp3);
            sizetext = itemView.findViewById(R.id.sizetext);
            timetext = itemView.findViewById(R.id.timetext);
            edit = itemView.findViewById(R.id.edit);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, clicks do nothing.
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
     * postion is the adapter position at click time and adress is the file path from datas.
     */
    public interface OnItemClickListener {
        void onClickedit(int postion, String adress);

        void onClickformatmp3(int postion, String adress);

        void onClick(int postion, String adress, AudioPlayerView trxtplay);
    }

    /**
     * Uses 1024-based steps with one decimal, rounded half up: 500 gives "0KB", 1536 gives "1.5KB"
     * and 1048576 gives "1.0MB".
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
        // Unlike the smaller units, this branch builds the BigDecimal from the double itself
        // instead of its decimal string.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
