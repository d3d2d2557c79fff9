// Main menu (MainMenuScreen): images, entries (0 new game, 1 load, 2 help, 3 about, 4 more,
// 5 exit) and the pages of help, about and more.
function init
  addFengMian("/logo/cover.png")
  addFengMianKSpriteX("/logo/coverAni.png", "/logo/coverAni.sprite")
  addSelectButton("/logo/select.png", "/logo/select.sprite")
  addAnyStart("/logo/anyStart.png")
  getSelectNum(6)
  addSelectImage(5, 4, 3, 2, 1, 0)
  registerNewGame(0)
  registerReadMS(1)
  registerHelp(2)
  registerAbout(3)
  registerMore(4)
  registerExite(5)
  initEnd()

function help
  synopsis("Arrow keys move./nThe middle key or the left soft key confirms./nThe right soft key goes back.")

function About
  synopsis("Tank RPG 0.76")

function moreGame
  more(true, "http://localhost/")
