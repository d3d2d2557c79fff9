// The opening chapter, run by BeginMidlet.enterChapter("/begin.s") when a new game starts (its
// own calls go to "main"): it sets up the first map and the hero, plays the opening scene, then
// hands on to the map's own script.
function main
  // the first map, the hero (soldier 100 of /regActor.s) on tile column 6, row 3; the view
  // centred on column 7, row 10 is the map's top left corner
  map.loadMap("/map/start.map")
  map.appendActor(100)
  map.setPlayerTo(3, 6)
  map.setMapView(10, 7)
  map.setPlayerAction(0)
  map.setControl(false)
  map.setMapShow()
  // the chapter opens: a grid wipe uncovers the map, a cue box names the chapter
  main.toEffect(8)
  main.toCue(500, 2, "第一章  启程")
  main.say("这是哪里？……/n先四处看看吧。", 0)
  // the scene: a guide walks in, the camera follows him, he calls the hero over
  map.addNpc(2, 14, "/map/npc/opening_guide.s", 1)
  map.setCameraSpeed(4000, 4000)
  map.setViewToNpc(true, 1)
  map.setNpcSpeed(1, 2000, 2000)
  map.moveNpcTo(1, 1, true, 3, 10)
  map.getIsMove(1, 1)
  map.setNpcLook(0, 1)
  map.say(0, 0, "喂！那边的，过来一下。", 1)
  map.setViewToPlayer(true)
  map.movePlayerTo(3, true, 3, 8)
  map.setNpcAction(1, 1)
  map.say(0, -1, "好。抓紧我，我们飞过篱笆。", 1)
  map.setNpcRoute(1, true, "U1R2")
  map.setNpcAction(1, 1)
  main.whiteScreen(4)
  map.toFly()
  map.setPlayerRoute(true, "R2")
  main.bIsScreenVibrate(8)
  map.toLand()
  map.setTeamRoute(true, "D1")
  map.moveTeamTo(3, true, 3, 10)
  map.setPlayerLook(1)
  map.say(0, -1, "这么快！谢谢。", 0)
  map.closePlayerLook()
  // the guide leaves east, the camera looks after him
  map.setNpcRoute(1, false, "R8D3")
  map.setFocusToSite(true, 5, 20)
  map.hideNpc(true, 1, 0)
  here = map.existNpc(1, 0)
  if here
    map.delNpc(1, 0)
  end
  main.toBlack(false)
  // back to the player at his own speed: the camera follows him, the map's own script gives
  // him the keys
  map.setPlayerSpeed(4000, 4000)
  map.setCameraSpeed(8000, 8000)
  map.setViewToPlayer(true)
  // something for the menu pages and the shop: 3 first-aid kits, a pistol, 300 gold
  map.addGoods(3, 1, 0)
  map.addGoods(1, 2, 1)
  main.addMoney(300)
  // the hero's own pistol in hand, so he can attack in battles (battle helper)
  map.addGoods(1, 2, 1)
  main.wearEquipment(1, 2, 100)
  temp.loadMapScript("/map/start.s")
