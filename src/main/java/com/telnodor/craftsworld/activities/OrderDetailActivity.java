/*
 * Lists the items of a single order that OrderActivity passes in its intent under the
 * SELECTED_ORDER key. onCreate creates an empty item list and an adapter over it and sets up the
 * toolbar. It then copies the order's items into that list and refreshes the adapter. If the extra
 * is missing, the list simply stays empty.
 */
package com.telnodor.craftsworld.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.splunk.mint.Mint;
import com.telnodor.craftsworld.R;
import com.telnodor.craftsworld.adapters.OrderItemDetailListAdapter;
import com.telnodor.craftsworld.adapters.SpacesItemDecoration;
import com.telnodor.craftsworld.models.OrderDetailModel;
import com.telnodor.craftsworld.models.OrderItemModel;

import java.util.ArrayList;

public class OrderDetailActivity extends AppCompatActivity {

    //UI
    private Toolbar toolbarOrderDetail;
    private RecyclerView rvOrderItems;

    /**
     * Same list instance the adapter was built with; it is filled in place.
     */
    private ArrayList<OrderItemModel> items;
    private OrderItemDetailListAdapter adapter;
    private OrderDetailModel order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Mint.initAndStartSession(getApplication(),"YOUR_MINT_API_KEY");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        getAllWidgetReference();
        // initializeData must run before the adapter is built over items. The intent is read last,
        // so the adapter already exists when it is notified.
        initializeData();
        setLayoutManageForRecyclerview();
        setupActionbar();
        getDataFromPreviousActivity();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void getAllWidgetReference() {
        toolbarOrderDetail = (Toolbar) findViewById(R.id.toolbarOrderDetail);
        rvOrderItems = (RecyclerView) findViewById(R.id.rvOrderItems);
    }

    private void setupActionbar() {
        setSupportActionBar(toolbarOrderDetail);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    private void getDataFromPreviousActivity() {
        // Serializable extra written by OrderActivity's click listener; it is null when the screen
        // is started without it.
        order = (OrderDetailModel) getIntent().getSerializableExtra("SELECTED_ORDER");
        if (order != null) {
            // Fills the list the adapter already holds rather than giving it a new one.
            items.addAll(order.getItems());
            adapter.notifyDataSetChanged();
        }
    }

    private void setLayoutManageForRecyclerview() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvOrderItems.setLayoutManager(mLayoutManager);
        adapter = new OrderItemDetailListAdapter(this, items);
        rvOrderItems.setAdapter(adapter);
        // Raw pixel gap between rows, as in the order list.
        int spaceInPixels = 10;
        SpacesItemDecoration itemDecorator = new SpacesItemDecoration(spaceInPixels);
        rvOrderItems.addItemDecoration(itemDecorator);
    }

    private void initializeData() {
        items = new ArrayList<>();
    }
}
