// The events of the first map (rows 9-16), run by /map/start.s with temp.toSubScript: a villager
// (NPC 21), a treasure box (box 20), the way east to /map/second.map (a script tile with an arrow
// on it) and a wild beast (map enemy 21) until the villager drove it away (label 22). Label 20 is the
// villager's memory (events_npc.s).
function main
  map.addNpc(10, 5, "/map/npc/events_npc.s", 21)
  asked = event.getLabel(20)
  if asked == 0
    map.addTarget(21, 0, 9, 5)
  end
  map.addBox(10, 9, "/map/npc/events_box.s", 20)
  map.addScriptTile(14, 26, "/map/npc/events_door.s")
  map.addArrow(0, 14, 26)
  gone = event.getLabel(22)
  if gone == 0
    map.addEnemy(15, 16, "/map/npc/events_enemy.s", 21)
  end
  temp.returnScript()
