/*
 * Shows the product titles from the maintitle string array as rows of a plain ListView. When a row
 * is tapped, its position goes into the static selection field and CasementDoors is started;
 * CasementDoors then reads that field to pick the product it shows.
 */
package craft.world.com.worldcraft;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Start screen: lists the products and opens CasementDoors for the one tapped.
 */
public class HomeScreenView extends AppCompatActivity {

    /**
     * Position of the product last tapped, which CasementDoors shows.
     */
    public static int selection;
    /**
     * Built in code rather than from a layout, and left package-visible so tests can read its row
     * count.
     */
    ListView product_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        product_list = new ListView(this);
        product_list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.maintitle)));
        product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before startActivity so the new screen can find it. Being static, it
                // keeps the last tap (0 before any tap) after this activity is gone.
                selection = position;
                startActivity(new Intent(HomeScreenView.this, CasementDoors.class));
            }
        });
        setContentView(product_list);
    }
}
