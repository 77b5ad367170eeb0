/*
 * Lists audio file paths in a RecyclerView with size, modified time, a frame-counted duration, a
 * collection toggle and a checkbox. Collection state sits in mSelectMap, keyed by path. It is
 * seeded in setDatas from JSON stored under listsc and changed by collection taps. Which row binds
 * as checked depends only on positionx, which setPositions sets. Every tap is passed to
 * OnItemClickListener with the row's position and path. The static gettime returns milliseconds
 * without touching a view.
 */
package com.velsarix.voicesend.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.weixin.tool.entitys.Groupnameentity;
import com.weixin.tool.util.SharedUtil;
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

public class VoicecacheAdapter extends RecyclerView.Adapter<VoicecacheAdapter.MyViewHolder> {
    private List<String> datas;
    static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private OnItemClickListener onItemClickListener;
    private Context context;
    /**
     * Index of the one row whose checkbox binds as checked; -1, or any index past the end, leaves
     * every box unchecked.
     */
    public int positionx = -1;
    /**
     * Drives each row's collection selected flag at bind; absent and false both bind as not
     * selected.
     */
    public Map<String, Boolean> mSelectMap = new HashMap<>();

    public VoicecacheAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Reads the JSON stored under listsc and marks each path in its list as collected, then swaps
     * in the new list. Entries are only added or overwritten, so paths collected by earlier taps
     * stay marked even when storage no longer lists them.
     */
    public void setDatas(List<String> datas) {
        String listsc = SharedUtil.getString("listsc");
        Log.d("print", getClass().getSimpleName() + ">>>>----listsc--------->" + listsc);
        // With nothing stored, the map is left as it is.
        if (listsc != null) {
            Groupnameentity groupnameentity = new Gson().fromJson(listsc, Groupnameentity.class);
            List<String> listfile = groupnameentity.getList();
            if (listfile.size() != 0) {
                for (String path :
                        listfile) {
                    mSelectMap.put(path, true);
                }
            }
        }
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Collection state stays under the old path, while positionx is index-based, so the replaced
     * row keeps its checkbox state.
     */
    public void uptposstion(int position, String path) {
        datas.set(position, path);
        notifyDataSetChanged();
    }

    public List<String> getDatas() {
        return datas;
    }

    /**
     * Only one row can bind as checked, since every box follows this single index.
     */
    public void setPositions(int position) {
        positionx = position;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_voicecache, parent, false);
        return new MyViewHolder(view);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        File file = new File(datas.get(position));
        try {

            gettime(holder.trxtplay, datas.get(position));
        } catch (Exception e) {
            holder.trxtplay.setText("0”");
        }
        String name = file.getName();
        if (name.length() > 12) {
            holder.nametext.setText(name.substring(name.length() - 12, name.length()));
        } else {
            holder.nametext.setText(file.getName());
        }
        holder.sizetext.setText(getFormatSize(file.length()));
        String date = formatter.format(new Date(file.lastModified()));
        holder.timetext.setText(date);
        if (mSelectMap.get(datas.get(position)) != null) {
            if (mSelectMap.get(datas.get(position))) {
                holder.collection.setSelected(true);

            } else {
                holder.collection.setSelected(false);
            }
        } else {
            holder.collection.setSelected(false);
        }
        // The box's own click does not change positionx. A tapped box shows its toggled look until
        // the next bind resets it from positionx.
        if (position == positionx) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nametext;
        AudioPlayerView trxtplay;
        TextView formatmp3;
        ImageView edit;
        TextView sizetext;
        TextView timetext;
        TextView collection;
        CheckBox checkBox;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            nametext = itemView.findViewById(R.id.nametext);
            collection = itemView.findViewById(R.id.collection);
            trxtplay = itemView.findViewById(R.id.trxtplay);
            formatmp3 = itemView.findViewById(R.id.formatmp3);
            checkBox = itemView.findViewById(R.id.checkBox);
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
            // Only the position and path are reported; the box's new checked state is not passed.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClickchecks(getAdapterPosition(), datas.get(getAdapterPosition()));
                    }

                }
            });
            // Stores the opposite of the view's current selected flag and passes that value along
            // with the view. The flag itself is not changed here, so it flips only if the listener
            // changes it or the row rebinds from mSelectMap. Without a listener the tap changes
            // nothing.
            collection.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        mSelectMap.put(datas.get(getAdapterPosition()), !collection.isSelected());
                        onItemClickListener.onClickCheckBox(getAdapterPosition(), datas.get(getAdapterPosition()), !collection.isSelected(), collection);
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

    public interface OnItemClickListener {
        void onClick(int position, String string, AudioPlayerView trxtplay);

        void onClickedit(int position, String string);

        void onClickchecks(int position, String string);

        void onClickformatmp3(int position, String string);

        void onClickCheckBox(int position, String string, boolean status, TextView collection);
    }


    /**
     * Counts frames for every path, with no check on its name: it skips a 10-byte header, then
     * reads each frame's 2-byte little-endian length. Only IOException is caught here, which shows
     * 0 seconds; other errors reach the bind step.
     */
    public void gettime(TextView bfone, String path) {

        int frameCount = 0;
        byte[] buffer = new byte[1024];
        try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            byte[] head = new byte[10];
            dis.read(head);
            while (dis.available() > 0) {
                short byteSize = dis.readShort();
                // Swapping the big-endian readShort result gives the little-endian length; bytes
                // 0x40 0x01 give 320.
                byteSize = Short.reverseBytes(byteSize);
                Log.d("SILK", "doInBackground: byteSize = " + byteSize);
                if (byteSize <= 0) {
                    break;
                }
                int ret = dis.read(buffer, 0, byteSize);
                Log.d("SILK", "doInBackground: ret = " + ret);
                if (ret < byteSize) {
                    break;
                }
                frameCount += 1;
            }
            // Frames count 20 ms each and the result is truncated to whole seconds: 120 frames
            // give 2400 ms, shown as 2”.
            bfone.setText((20 * frameCount) / 1000 + "”");
        } catch (IOException e) {
            e.printStackTrace();
            bfone.setText("0”");

        }
    }

    /**
     * Returns milliseconds, not seconds, so 250 frames give 5000. If the file cannot be opened or
     * read, or a frame is longer than the buffer, it returns 0.
     */
    public static int gettime(String path) {
        int frameCount = 0;
        byte[] buffer = new byte[1024];
        try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            byte[] head = new byte[10];
            dis.read(head);
            while (dis.available() > 0) {
                short byteSize = dis.readShort();
                byteSize = Short.reverseBytes(byteSize);
                Log.d("SILK", "doInBackground: byteSize = " + byteSize);
                if (byteSize <= 0) {
                    break;
                }
                int ret = dis.read(buffer, 0, byteSize);
                Log.d("SILK", "doInBackground: ret = " + ret);
                if (ret < byteSize) {
                    break;
                }
                frameCount += 1;
            }

        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            return 0;
        }

        // A zero length or a short frame stops the count without error, so a truncated file still
        // returns the duration of its complete frames.
        return (20 * frameCount);
    }


    /**
     * 格式化单位
     */
    @SuppressLint("DefaultLocale")
    public static String getFormatSize(double size) {
        // Uses the same unit steps as Voicecache3Adapter's copy: 2621440 bytes is 2560 KB, or 2.5
        // MB, and returns 2.5MB. Anything under 1024 bytes returns 0KB.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0KB";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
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
