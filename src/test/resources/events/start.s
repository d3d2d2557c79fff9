// Test: the first map as /begin.s and /map/start.s set it up, with a team of two soldiers.
function main
  map.loadMap("/map/start.map")
  map.appendActor(100)
  map.appendActor(102)
  map.setPlayerTo(10, 4)
  map.setMapShow()
  map.setControl(true)
  temp.toSubScript("/map/npc/events_setup.s")
