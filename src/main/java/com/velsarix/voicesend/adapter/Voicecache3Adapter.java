/*
 * Lists audio file paths in a RecyclerView. Each row shows the last 12 characters of the file
 * name, a duration, the size, the last-modified time and a checkbox. Selection lives in
 * mSelectMap, keyed by path, so it follows the file rather than the row index. Binding sets each
 * box from the map while the binding flag is raised. The box's listener writes the map, reports to
 * OnItemClickListener and undoes any check that makes three paths selected. Edit and play taps are
 * passed on with the row's position and path. Duration comes from MediaPlayer, or from counting 20
 * ms frames in paths that contain amr.
 */
package com.velsarix.voicesend.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Voicecache3Adapter extends RecyclerView.Adapter<Voicecache3Adapter.MyViewHolder> {
    private List<String> datas;
    /**
     * Shared by every instance and used for each bound row's last-modified time, formatted in the
     * device's default time zone.
     */
    static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private OnItemClickListener onItemClickListener;
    private Context context;
    /**
     * Only true values count toward the selection limit, and a missing entry binds the same as
     * false. A path listed twice shares one entry, and a row keeps its state when the list is
     * reordered.
     */
    public Map<String, Boolean> mSelectMap = new HashMap<>();
    /**
     * True while a row's box is set from mSelectMap, so the change listener ignores that change.
     */
    private boolean binding;

    public Voicecache3Adapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Resets only the selection map and keeps the path list, so every row rebinds unchecked.
     */
    public void clear() {

        mSelectMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's list object itself and leaves mSelectMap alone, so selections for paths
     * still in the new list carry over.
     */
    public void setDatas(List<String> datas) {

        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Replaces one path in place. Any selection stored under the old path stays in mSelectMap, and
     * the new path binds unchecked unless it already has an entry.
     */
    public void uptposstion(int position, String path) {
        datas.set(position, path);
        notifyDataSetChanged();
    }

    public List<String> getDatas() {
        return datas;
    }

    /**
     * Rebinds every row; each checkbox state still comes only from mSelectMap.
     */
    public void setPositions(int position) {
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_voicecache3, parent, false);
        return new MyViewHolder(view);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        File file = new File(datas.get(position));
        // The duration step runs first and may open the file synchronously. Any exception it
        // throws, including one from a frame longer than the 1024-byte buffer, is caught here and
        // shows 0 seconds.
        try {

            gettime(holder.trxtplay, datas.get(position));
        } catch (Exception e) {
            holder.trxtplay.setText("0”");
        }
        String name = file.getName();
        // Long names keep only their last 12 characters, which keeps the extension;
        // voice_message_01.amr (20 characters) shows as ssage_01.amr.
        if (name.length() > 12) {
            holder.nametext.setText(name.substring(name.length() - 12, name.length()));
        } else {
            holder.nametext.setText(file.getName());
        }
        holder.sizetext.setText(getFormatSize(file.length()));
        String date = formatter.format(new Date(file.lastModified()));
        holder.timetext.setText(date);
        // Without this flag, the setChecked calls below would fire the box's listener on every
        // bind, writing a recycled row's state into mSelectMap and calling onClickchecks.
        binding = true;
        if (mSelectMap.get(datas.get(position)) != null) {
            if (mSelectMap.get(datas.get(position))) {
                holder.checkBox.setChecked(mSelectMap.get(datas.get(position)));

            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setChecked(false);
        }
        binding = false;
    }


    /**
     * Each holder wires its handlers once. The handlers read getAdapterPosition at tap time, so
     * they follow whatever row the holder is bound to.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView nametext;
        AudioPlayerView trxtplay;
        TextView formatmp3;
        ImageView edit;
        TextView sizetext;
        TextView timetext;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            nametext = itemView.findViewById(R.id.nametext);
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
                        onItemClickListener.onClick(getAdapterPosition(), datas.get(getAdapterPosition()), trxtplay);
                    }
                }
            });
            // Unchecking the box below re-enters this listener with binding false. That nested
            // call already stores false and reports it before the two lines after setChecked run
            // again.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (binding) {
                        return;
                    }
                    if (onItemClickListener != null) {
                        // The selection is recorded only when a listener is set.
                        mSelectMap.put(datas.get(getAdapterPosition()), isChecked);
                        onItemClickListener.onClickchecks(getAdapterPosition(), datas.get(getAdapterPosition()), isChecked);
                    }
                    if (mSelectMap != null) {
                        int ch = 0;
                        // 遍历map中所有数据，判断isChecked的状态
                        for (Map.Entry<String, Boolean> entry : mSelectMap.entrySet()) {
                            Log.d("print", getClass().getSimpleName() + ">>>>------------->" + entry.getKey() + entry.getValue());
                            if (entry.getValue()) {
                                ch = ch + 1;
                            }
                        }
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + ch);
                        // Only an exact count of three triggers the undo, for example two paths
                        // already true plus this one. The toast then says at most two audio files
                        // may be chosen.
                        if (ch == 3) {
                            checkBox.setChecked(false);
                            mSelectMap.put(datas.get(getAdapterPosition()), false);
                            onItemClickListener.onClickchecks(getAdapterPosition(), datas.get(getAdapterPosition()), false);
                            Toast.makeText(context, "最多选择两个音频文件", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

        }
    }

    public interface OnItemClickListener {
        void onClick(int position, String string, AudioPlayerView trxtplay);

        void onClickedit(int position, String string);

        void onClickchecks(int position, String string, boolean isChecked);
    }


    /**
     * Writes a whole-second duration followed by a closing quote mark. The amr test matches
     * anywhere in the path, directory names included. Non-matching paths go to getDuration;
     * matching ones are read as a 10-byte header followed by frames, each led by a 2-byte
     * little-endian length.
     */
    public void gettime(TextView bfone, String path) {

        if (!path.contains("amr")) {
            bfone.setText(getDuration(path) + "”");
        } else {
            int frameCount = 0;
            byte[] buffer = new byte[1024];
            try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
                byte[] head = new byte[10];
                dis.read(head);
                while (dis.available() > 0) {
                    short byteSize = dis.readShort();
                    // readShort reads big-endian, so swapping the bytes gives the little-endian
                    // length; bytes 0x20 0x00 give 32.
                    byteSize = Short.reverseBytes(byteSize);
                    Log.d("SILK", "doInBackground: byteSize = " + byteSize);
                    // A length of zero or less ends the count, and so does a frame cut short by
                    // the end of the file.
                    if (byteSize <= 0) {
                        break;
                    }
                    // A length above 1024 makes read throw IndexOutOfBoundsException. This method
                    // does not catch it, and the bind step turns it into 0 seconds.
                    int ret = dis.read(buffer, 0, byteSize);
                    Log.d("SILK", "doInBackground: ret = " + ret);
                    if (ret < byteSize) {
                        break;
                    }
                    frameCount += 1;
                }
                // Each frame counts as 20 ms and integer division drops the remainder: 249 frames
                // give 4980 ms, shown as 4”.
                bfone.setText((20 * frameCount) / 1000 + "”");
            } catch (IOException e) {
                e.printStackTrace();
                bfone.setText("0”");

            }
        }


    }


    /**
     * Prepares the player on the calling thread and returns whole seconds, truncated, so 4999 ms
     * gives 4. Any failure returns 5, not 0, and the player is released in every case.
     */
    public static int getDuration(String path) {
        MediaPlayer mediaPlayer = null;
        try {
            //获取音频播放的总时长
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration() / 1000;
        } catch (Exception e) {
            Log.d("print", ">>>>------时间------->" + e);
            return 5;
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
    }


    /**
     * 格式化单位
     */
    @SuppressLint("DefaultLocale")
    public static String getFormatSize(double size) {
        // Divides by 1024 per step, stops at the first unit below 1024 and rounds half up to one
        // decimal: 1536 bytes gives 1.5KB. Anything under 1024 bytes, zero included, returns 0KB.
        // A value just under the next unit can round up, so 1048575 bytes gives 1024.0KB.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0KB";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString makes BigDecimal start from the double's shortest decimal form, not
            // its exact binary value.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

}
