/*
 * Lists the material kinds by their localized titles and opens a kind's material list on a tap.
 * When the intent already names a kind, it forwards straight to that list.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.videoeditor.videomaker.photos.music.pictures.R;

/**
 * The material store: the kinds of materials, each opening its list (MaterialCategoryActivity).
 * Started with a "categoryIndex", it opens that kind's list at once.
 */
public class MaterialActivity extends BaseActivity {

    /** The categoryIndex and title of each kind listed. */
    private static final int[] CATEGORY_INDEXES = {0, 1, 2, 3, 6};
    /**
     * Parallel to CATEGORY_INDEXES by position: tapping the fifth row, position 4, sends
     * categoryIndex 6 with the fifth title.
     */
    private static final int[] CATEGORY_TITLES = {R.string.material_category_theme, R.string.toolbox_music,
            R.string.editor_fx, R.string.config_text_toolbox_effect, R.string.material_category_audio};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("categoryIndex")) {
            // All extras of this intent are copied. The finish and return keep this list from
            // being built or left on the back stack.
            startActivity(new Intent(this, MaterialCategoryActivity.class).putExtras(getIntent()));
            finish();
            return;
        }
        setContentView(R.layout.activity_material_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The category screen uses the same layout; here its grid is hidden and the plain list is
        // shown instead.
        findViewById(R.id.rv_material_list).setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.lv_material_list);
        listView.setVisibility(View.VISIBLE);
        String[] titles = new String[CATEGORY_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(CATEGORY_TITLES[i]);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MaterialActivity.this, MaterialCategoryActivity.class);
                // The list is started without asking for a result, so using a material there hands
                // nothing back.
                intent.putExtra("categoryIndex", CATEGORY_INDEXES[position]);
                intent.putExtra("categoryTitle", getString(CATEGORY_TITLES[position]));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen like Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
