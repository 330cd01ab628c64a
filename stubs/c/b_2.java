// Stands for EpDraw of the EpMedia video editor (served by no registry): a picture to draw over the video at
// x, y with size w x h, optionally animated. The stand-in editor (c_2) only checks the picture, so only it is kept.
package c;

public class b_2 {
    final String picPath;

    public b_2(String picPath, int x, int y, float width, float height, boolean animation) {
        this.picPath = picPath;
    }
}
