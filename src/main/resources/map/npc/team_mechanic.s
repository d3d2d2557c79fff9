// The mechanic on the first map (NPC 62, put there by /map/start.s): repairs the team's tanks,
// revives and heals its soldiers, and upgrades every piece of gear by one level for 300 gold.
function main
  initKSpriteX("/role/actor2.png", "/role/actor2.sprite")
  setAction(0)
  addToMap()

function touch
  main.toSelect("Repair and heal,Upgrade gear,Leave")
  sel = main.getSelect()
  if sel == 0
    main.repairAllTK()
    main.reLivePlayer()
    main.operateHP(1, 0)
    n = main.getTeamNum()
    down = main.getTeamDeadNum()
    t = "All repaired and healed./nIn the team: " + n
    t = t + ", down: "
    t = t + down
    map.say(0, -1, t, 0)
  end
  if sel == 1
    can = map.isMaxLv()
    money = main.getMoney()
    if !can
      map.say(0, -1, "Your gear is at the highest level.", 0)
    else
      if money < 300
        map.say(0, -1, "An upgrade costs 300 gold.", 0)
      else
        main.minusMoney(300)
        map.updateLv(1)
        map.say(0, -1, "Every piece of gear is one level up.", 0)
        has = map.isEquipment(false, "手枪", 102)
        if has
          lv = map.getEquipmentLv(false, "手枪", 102)
          t = "Mary's pistol: level " + lv
          map.say(0, -1, t, 0)
        end
        chassis = map.isHaveEquip(true, 8)
        drive = main.isDriveTK()
        if chassis
          if !drive
            map.say(0, -1, "A tank is upgraded only with a driver./nBoard yours from the menu.", 0)
          end
        end
      end
    end
  end
  main.return()
