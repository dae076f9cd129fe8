/*
 * Binds each saved Telp to a list row showing its number and name, with a delete button and a
 * click on the whole row. getView reuses recycled rows through a ViewHolder kept as the view tag.
 * Delete asks for confirmation, removes the row by primary key through DBDataSource, then puts a
 * new FragmentHome in the frame so the list is read again from the database. A row click opens
 * FragmentDetail for that number. Both paths cast the context to Activity, so the adapter must be
 * built with an Activity context.
 */
package id.milerel.lacaknomor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class TelpAdapter extends ArrayAdapter<Telp> {

    LayoutInflater vi;
    int Resource;
    /**
     * A single holder field reassigned on every getView call; the listeners capture position, not
     * the holder, so this sharing does not mix up rows.
     */
    ViewHolder holder;
    /**
     * The same list given to ArrayAdapter; position indexes into it.
     */
    ArrayList<Telp> telpList;
    private DBDataSource dataSource;

    public TelpAdapter(Context context, int resource, ArrayList<Telp> objects) {
        super(context, resource, objects);
        vi = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        Resource = resource;
        telpList = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A new DBDataSource is made on every bind, and the delete listener reads this field when
        // clicked; every instance opens the same database, so whichever one it sees gives the same
        // result.
        dataSource = new DBDataSource(getContext());
        if (v == null) {
            holder = new ViewHolder();
            v = vi.inflate(Resource, null);
            holder.idp = (TextView) v.findViewById(R.id.txtIdp);
            holder.nama = (TextView) v.findViewById(R.id.txtNama);
            holder.btnHapus = (ImageButton) v.findViewById(R.id.btnHapus);


            v.setTag(holder);
        } else {
            // Recycled row: the cached views come from the tag, so findViewById is not repeated.
            holder = (ViewHolder)v.getTag();
        }
        holder.idp.setText(telpList.get(position).getIdp());
        holder.nama.setText(telpList.get(position).getNama());

        final String urlTagihan = "http://ibacor.com/api/tagihan-Telp?idp="+telpList.get(position).getIdp();
        // The listeners are set again on every bind, so a recycled row's button and click act on
        // the position it now shows.
        holder.btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Not cancelable, so the dialog closes only through "Ya" or "Tidak".
                builder.setCancelable(false);
                builder.setMessage("Yakin ingin menghapus "+telpList.get(position).getNama()+"?");
                // PositiveButtom / Ya
                builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dataSource.open();
                        // Deletes by the _id primary key, so only this row goes, even if other
                        // rows hold the same number.
                        dataSource.deleteTelp(telpList.get(position).getId());
                        dataSource.close();
                        FragmentTransaction ft = ((Activity)getContext()).getFragmentManager().beginTransaction();
                        Fragment mFrag = new FragmentHome();
                        // Not added to the back stack, so Back does not return to the list that
                        // still shows the deleted row.
                        ft.replace(R.id.frame, mFrag, "HOME_FRAGMENT").commit();
                    }
                });
                // NegativeButtom / Tidak
                builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        // OnClick listview buka detail nomor
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bun = new Bundle();
                bun.putString("idp", telpList.get(position).getIdp());
                FragmentTransaction ft = ((Activity)getContext()).getFragmentManager().beginTransaction();
                Fragment mFrag = new FragmentDetail();
                mFrag.setArguments(bun);
                // Added to the back stack so Back returns to the list.
                ft.replace(R.id.frame, mFrag, "DETAIL_FRAGMENT").addToBackStack(null).commit();

            }
        });
        return v;

    }

    /**
     * Caches the three row views so a recycled row skips the lookups by id.
     */
    static class ViewHolder {
        public TextView idp;
        public TextView nama;
        public ImageButton btnHapus;
    }

}
