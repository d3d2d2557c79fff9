// A mine on the second map (script tile of /map/second.s, marked by target 22): it blows up once
// (label 21 remembers it).
function main
  map.delTarget(22)
  map.setBlast(3, 6, 10, "/map/npc/events_blast.png", "/map/npc/events_blast.sprite")
  map.delectScriptTile("/map/npc/events_mine.s")
  event.setLabel(1, 21)
  map.say(0, -1, "轰！踩到地雷了！", 0)
  map.setControl(true)
