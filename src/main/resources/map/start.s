// The first map's own script (/map/start.map), handed on to by /begin.s with temp.loadMapScript:
// it shows the map and its name and gives the keys to the player, the camera following the hero.
function main
  map.setMapShow()
  map.showMapName(40, "起点镇")
  map.setControl(true)
  // rows 9-16: the villager, the box, the way east and a beast (events)
  temp.toSubScript("/map/npc/events_setup.s")
  // rows 17-22: Mary, the tank, the mechanic and the officer (team)
  temp.toSubScript("/map/npc/team_setup.s")
