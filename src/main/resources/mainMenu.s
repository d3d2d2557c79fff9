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
  endGame(false, "http://localhost/")
  initEnd()

function help
  synopsis("操作说明/n方向键：移动、选择/n中键或左软键：确定/n右软键：返回/n地图上按左软键打开菜单，在菜单的“设置”页选一个存档位按确定就能存档；主菜单的第二项读取存档。")

function About
  synopsis("关于/n坦克角色扮演游戏/n版本 0.76")

function moreGame
  more(true, "http://localhost/")
