/*
 * Shows a search box and the history of saved numbers. A search with non-empty text opens
 * FragmentDetail with that text under "idp" and adds it to the back stack, so Back returns here.
 * The history is read from DBDataSource, newest first, each time the view is created and handed to
 * TelpAdapter, which draws the rows.
 */
package id.milerel.lacaknomor;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class FragmentHome extends Fragment {

    private DBDataSource dataSource;
    private EditText edIDPelanggan;
    private ImageButton btnCari;
    ListView listView;
    private ArrayList<Telp> values;
    TelpAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        dataSource = new DBDataSource(getActivity());

        edIDPelanggan = (EditText) rootView.findViewById(R.id.edIDPelanggan);
        btnCari = (ImageButton) rootView.findViewById(R.id.btnCari);
        // Cari nomor saat tombol diklik
        btnCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idp = edIDPelanggan.getText().toString();
                // Only the empty string is rejected; text made only of spaces is passed on as it
                // is.
                if (idp.isEmpty()){
                    Toast.makeText(getActivity(),"Data tidak boleh kosong", Toast.LENGTH_LONG).show();
                }else {
                    Bundle bun = new Bundle();
                    bun.putString("idp", idp);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment mFrag = new FragmentDetail();
                    mFrag.setArguments(bun);
                    ft.replace(R.id.frame, mFrag, "DETAIL_FRAGMENT").addToBackStack(null).commit();
                }
            }
        });

        listView = (ListView)rootView.findViewById(R.id.listView);
        // The whole result is copied into an ArrayList before close(), so closing the database
        // does not affect the rows the adapter shows.
        dataSource.open();
        // Reloaded every time the view is created, so coming back from a lookup shows a number
        // saved there.
        values = dataSource.getAllIdp();
        // Adapter
        adapter = new TelpAdapter(getActivity(), R.layout.listview_layout, values);

        listView.setAdapter(adapter);
        dataSource.close();


        return rootView;
    }


}
