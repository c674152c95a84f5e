/*
 * Shows one image from a fixed remote address in the layout's image view, using the xUtils image
 * loader with GIF playback allowed and the picture scaled to fit inside the view without cropping.
 */
package mmz.com.a08_android_jingcong;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class Main2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        ImageView image_view = (ImageView) findViewById(R.id.image_view);
        ImageOptions options = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .build();
        x.image().bind(image_view, "https://oss.example/images/diary/diary1523351526513", options);

    }
}
