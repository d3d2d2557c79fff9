// The way east (script tile on /map/start.map, /map/npc/events_setup.s): the hero goes to the
// second map, whose own script /map/second.s sets it up and gives the keys back.
function main
  map.loadMap("/map/second.map")
  map.setPlayerTo(3, 2)
  map.linkTeamPos()
  map.setWindowPosition(0, 0)
  temp.loadMapScript("/map/second.s")
