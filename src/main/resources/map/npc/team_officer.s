// The officer on the first map (NPC 63, put there by /map/start.s): the second member of the team
// waits here (map.removeTeam) or joins again (map.addTeam); tanks left elsewhere are brought
// here for map.getMoveTKCost gold. Label 63 is 1 while a member waits.
function main
  initKSpriteX("/role/actor2.png", "/role/actor2.sprite")
  setAction(0)
  addToMap()

function touch
  main.toSelect("Member waits here,Member rejoins,Bring my tanks,Leave")
  sel = main.getSelect()
  n = main.getTeamNum()
  parked = event.getLabel(63)
  if sel == 0
    if parked == 1
      map.say(0, -1, "Someone is already waiting here.", 0)
    else
      if n < 2
        map.say(0, -1, "You have nobody to leave here.", 0)
      else
        map.removeTeam(1)
        event.setLabel(1, 63)
        map.say(0, -1, "Your member waits here.", 0)
      end
    end
  end
  if sel == 1
    if parked == 1
      map.addTeam(1)
      event.setLabel(0, 63)
      map.say(0, -1, "Your member is back in the team.", 0)
    else
      map.say(0, -1, "Nobody is waiting here.", 0)
    end
  end
  if sel == 2
    cost = map.getMoveTKCost()
    money = main.getMoney()
    if cost == 0
      map.say(0, -1, "All your tanks are with you.", 0)
    else
      if money < cost
        t = "Bringing your tanks costs " + cost
        map.say(0, -1, t, 0)
      else
        main.minusMoney(cost)
        map.moveTKTo(21, 10, "start")
        t = "Your tanks are here. Paid: " + cost
        map.say(0, -1, t, 0)
      end
    end
  end
  main.return()
