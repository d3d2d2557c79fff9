// BattleJoinTest: the first map with the hero, a pistol in hand.
function main
  map.loadMap("/map/start.map")
  map.appendActor(100)
  map.setPlayerTo(24, 5)
  map.addGoods(1, 2, 1)
  main.wearEquipment(1, 2, 100)
  map.setMapShow()
  map.setControl(true)
