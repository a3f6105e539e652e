/* Stand-in for the app's native library libmegjb, which can't be had here: it only loads. */
int megjb_loaded = 1;
