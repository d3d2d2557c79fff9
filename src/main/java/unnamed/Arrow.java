/*
 * An actor that plays its animation in an endless loop, or, once playTime is set, counts passes
 * through the last frame and hides itself after playTime passes.
 */
package unnamed;

public class Arrow extends Actor2 {

  public int power;
  public int playTime = -1;
  public int loopCount ;

  
  public Arrow(int power) {
    this.power = power;
  }

  public Arrow() {
  }

  public void animate() {
    if(sprite != null&&visible){
      if(playTime!=-1){
				if(sprite.getFrame() == sprite.getFrameCount()-1){
          System.out.println(loopCount);
          System.out.println("playTime =" + playTime);
					loopCount++;
				}
				// With playTime 2, the second time the last frame is reached sets visible false,
				// and animate then does nothing further.
				if(loopCount >= playTime) visible = false;
				sprite.advance();
        System.out.println(sprite.getFrame());
				return;
			}
      if(sprite.getFrame() >= sprite.getFrameCount()-1)
        sprite.setFrame(0);
      else
        sprite.advance();
    }
  }
 
  
}
