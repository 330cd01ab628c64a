// Stands for EpDraw of the EpMedia video editor (served by no registry): a picture to draw over the video at
// x, y with size w x h, optionally animated. The stand-in editor (EpEditor) only checks the picture, so only it is kept.
package VideoHandle;

public class EpDraw {
    final String picPath;

    public EpDraw(String picPath, int x, int y, float width, float height, boolean animation) {
        this.picPath = picPath;
    }
}
