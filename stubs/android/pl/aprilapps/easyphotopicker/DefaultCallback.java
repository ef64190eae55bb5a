// Stand-in for EasyImage's DefaultCallback (pl.aprilapps:easyimage), which no registry here
// serves: the one callback the app overrides, called with the picked images copied into files.
package pl.aprilapps.easyphotopicker;

import java.io.File;
import java.util.List;

public abstract class DefaultCallback {

    public abstract void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type);
}
