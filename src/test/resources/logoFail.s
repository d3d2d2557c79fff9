// An image that cannot be loaded, then a step that brings the screen to the front.
function main
  initImage("/logo/none.png", 1, 30)
  toDraw()
