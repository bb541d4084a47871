package ixvoto.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.apgol.teachmebank.R;

/**
 * Rebinds the inherited browser views to this app's layout ids. DownloadHolderClickListener and
 * FileActionListener read the fields assigned here.
 */
public class WebBrowser extends raldalia.activities.WebBrowser {

    private static final int INITIAL_PROGRESS   = 0;


    @Override
    public void initViews() {

        downloadHolder = (LinearLayout) findViewById(R.id.LinDownloadHolder);
        // These children are looked up inside downloadHolder, so their ids must sit under
        // LinDownloadHolder.
        imgFileStat = (ImageView) downloadHolder.findViewById(R.id.ImgFileStat);
        progFileLoader = (ProgressBar) downloadHolder.findViewById(R.id.ProgFileLoader);
        imgFileType = (ImageView) downloadHolder.findViewById(R.id.ImgFileType);

        prgDownloadProgress = (ProgressBar) downloadHolder.findViewById(R.id.PrgDownloadProgress);
        txtDownloadProgress = (TextView) downloadHolder.findViewById(R.id.Txt_DownloadProgress);
        txtDownloadFileName = (TextView) downloadHolder.findViewById(R.id.Txt_DownloadFileName);

        // Download progress is a percentage from 0 to 100 and starts empty.
        prgDownloadProgress.setMax(100);
        prgDownloadProgress.setProgress(INITIAL_PROGRESS);

        downloadHolder.setOnClickListener(new DownloadHolderClickListener(this));

        imgClose = (ImageView) findViewById(R.id.ImgBrowserClose);
        txtTitle = (TextView) findViewById(R.id.TxtBrowserTitle);


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tapping the title and tapping the options icon both open the same options.
        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptions();
            }
        });

        ((ImageView) findViewById(R.id.ImgBrowserOptions)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptions();
            }
        });

    }
}
