/*
 * Feeds a RecyclerView with Alert rows built from the custom_row_alert layout. Rows whose
 * gebruiker is "admin" get a red background with white text, and other rows alternate backgrounds
 * by position with black text. setData swaps the whole list, while addData and removeData change
 * only its end, and each sends the matching notify call so the view redraws. A row click goes from
 * its holder to an optional OnItemClickListener along with the adapter position.
 */
package cse.sr.whatsupp.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cse.sr.whatsupp.R;
import cse.sr.whatsupp.model.Alert;
import cse.sr.whatsupp.model.PostedAlert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterAlert extends RecyclerView.Adapter<AdapterAlert.ViewHolderAlert>{

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Starts empty, so the count is 0 before setData. setData stores the caller's list itself, so
     * addData and removeData then change that same list.
     */
    private ArrayList<Alert> alerts = new ArrayList<>();

    public AdapterAlert(Context context) {
        this.mContext = context;
    }

    public void setOnClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setData(ArrayList<Alert> alerts) {
        this.alerts = alerts;
        notifyDataSetChanged();
    }

    public void addData(PostedAlert pAlert) {
        // Id 0 marks a locally added alert. Its date comes from currentDateTime, which bind can
        // only show if it matches the parser's pattern.
        Alert alert = new Alert(0, pAlert.getMelding(), pAlert.getGebruiker(), pAlert.getCurrentDateTime());
        this.alerts.add(alert);
        notifyItemInserted(this.alerts.size() - 1);
    }

    public void removeData() {
        // On an empty list the position is -1 and remove throws IndexOutOfBoundsException.
        int position = alerts.size()-1;
        alerts.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public ViewHolderAlert onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_row_alert, parent, false);
        return new ViewHolderAlert(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderAlert holder, int position) {
        Alert alert = alerts.get(position);

        // Admin rows skip the striping, and a null gebruiker throws here.
        if(alert.getGebruiker().equals("admin")){
            holder.background.setBackgroundColor(ContextCompat.getColor(mContext, R.color.adminRed));
            holder.alertTitle.setTextColor(ContextCompat.getColor(mContext, R.color.textWhite));
            holder.alertUser.setTextColor(ContextCompat.getColor(mContext, R.color.textWhite));
            holder.alertTime.setTextColor(ContextCompat.getColor(mContext, R.color.textWhite));
        }
        else{
            // Both branches set every color because holders are recycled; otherwise a reused admin
            // row would keep white text.
            holder.alertTitle.setTextColor(ContextCompat.getColor(mContext, R.color.textBlack));
            holder.alertUser.setTextColor(ContextCompat.getColor(mContext, R.color.textBlack));
            holder.alertTime.setTextColor(ContextCompat.getColor(mContext, R.color.textBlack));

            // Positions 0, 2, 4 use the alternate background and odd ones use the default.
            if(position%2==0){
                holder.background.setBackgroundColor(ContextCompat.getColor(mContext, R.color.alternateBackground));
            }
            else{
                holder.background.setBackgroundColor(ContextCompat.getColor(mContext, R.color.defaultBackground));
            }

        }
        holder.bind(alert);
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }

    class ViewHolderAlert extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView alertTitle,alertUser,alertTime;
        RelativeLayout background;

        ViewHolderAlert(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            alertTitle = itemView.findViewById(R.id.row_alert_title);
            alertUser = itemView.findViewById(R.id.row_alert_user);
            alertTime = itemView.findViewById(R.id.row_alert_time);
            background = itemView.findViewById(R.id.background);
        }

        /**
         * Reformats the stored time to follow the device's 12- or 24-hour setting, so 13:05:00
         * shows as 1:05 PM or 13:05.
         */
        void bind(Alert alert) {
            alertTitle.setText(alert.getMelding());
            alertUser.setText(alert.getGebruiker());

            SimpleDateFormat parser=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;

            try {
                date = parser.parse(alert.getDatum());
                if(!DateFormat.is24HourFormat(mContext)){
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy h:mm a");
                    alertTime.setText(formatter.format(date));
                }else{
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    alertTime.setText(formatter.format(date));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            if(mOnItemClickListener!=null){
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item changed
                // before layout, and it is passed on unchanged.
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
