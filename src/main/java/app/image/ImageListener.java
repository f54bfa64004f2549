package app.image;

import com.android.volley.o.h;

class ImageListener implements h.a_2
{
}
